package unnamed;

public class FilterRule extends MatchRule
{
	// -------------------------
	// Methods
	// -------------------------
	public FilterRule(PatternType type, String pattern)
	{
		// No target and depth 0, so the rule applies to every node kind at every depth.
		this(type, pattern, null, 0);
	}	
	public FilterRule(PatternType type, String pattern, RuleTarget target, int depth)
	{
		super(type, pattern, target, depth);
	}
	public void handle(UriNode node) {
		if(accepts(node))
		{
			// Accepted nodes are excluded exactly when the pattern matches. Nodes that are not
			// accepted keep their current mark.
			node.setExcluded(matches(node));
		}
	}	
}
