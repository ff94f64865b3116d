package unnamed;

public interface DocumentVisitor
  {

  void visitStart(ItemHolder iHolder);
  void visitEnd(ItemHolder iHolder);
  void visitText(ItemHolder iHolder);
  void visitComment(ItemHolder iHolder);
  }
