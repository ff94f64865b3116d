/*
 * Serializes arrays of AgentSettings with Java object streams so that SWT copy-and-paste and
 * drag-and-drop can carry them as a byte-array transfer type. The type name is registered once
 * when the class loads, and getInstance hands out one shared instance. javaToNative writes the
 * whole array as a single object and passes the bytes to ByteArrayTransfer. nativeToJava reads
 * those bytes back and casts the one object to an AgentSettings array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * This class enables {@link AgentSettings} objects to be transferred by
 * copy-and-paste or drag-and-drop operations.
 **/
public class DocumentArrayTransfer extends ByteArrayTransfer
  {

  // ------------------------------------------------------------------------
  // Constants
  // ------------------------------------------------------------------------

  private final static String typeName = "Sunrise/SDL";

  /**
   * Registered once when the class loads; this id is what getTypeIds reports, and the inherited
   * isSupportedType checks incoming transfer data against it.
   */
  private final static int typeId = registerType(typeName);

  // ------------------------------------------------------------------------
  // Singleton
  // ------------------------------------------------------------------------

  private static DocumentArrayTransfer instance;

  public static DocumentArrayTransfer getInstance()
    {
    // Created on the first call and reused afterwards, so callers share one transfer object.
    if(instance == null)
      instance = new DocumentArrayTransfer();
    return instance;
    }

  private DocumentArrayTransfer()
    {
    super();
    // Prevent instantiation
    }

  // ------------------------------------------------------------------------
  // Overridden methods
  // ------------------------------------------------------------------------

  public int[] getTypeIds()
    {
    return new int[] {typeId};
    }

  public String[] getTypeNames()
    {
    return new String[] {typeName};
    }

  public void javaToNative(Object object, TransferData transferData)
    {
    // Anything other than an AgentSettings array is ignored, and nothing is placed in the transfer
    // data.
    if(!(object instanceof AgentSettings[]))
      return;
    if(isSupportedType(transferData))
      {
      try
        {
        AgentSettings[] docs = (AgentSettings[]) object;

        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        ObjectOutputStream output = new ObjectOutputStream(byteArray);

        // The array is written as one object, so nativeToJava must read exactly one object and
        // cast it back to AgentSettings[].
        output.writeObject(docs);
        // Closing flushes the object stream's buffered bytes into byteArray before toByteArray is
        // taken; without it the copied data could be cut short.
        output.close();

        super.javaToNative (byteArray.toByteArray(), transferData);
        }
      catch(IOException ex)
        {
		ex.printStackTrace();
        assert false : ex.getMessage();
        }
      }
    }

  public Object nativeToJava(TransferData transferData)
    {
    // Stays null when the type is unsupported, when no bytes arrive, or when reading fails, so
    // callers get null in each of these cases.
    AgentSettings[] docs = null;

    if(isSupportedType(transferData))
      {
      try
        {
        byte[] data = (byte[]) super.nativeToJava(transferData);
        if(data != null)
          {
          ByteArrayInputStream byteArray = new ByteArrayInputStream(data);
          ObjectInputStream input = new ObjectInputStream(byteArray);

          docs = (AgentSettings[]) input.readObject();
          input.close();
          }
        }
      catch(ClassNotFoundException ex)
        {
		ex.printStackTrace();
        }
      catch(IOException ex)
        {
		ex.printStackTrace();
        }
      }
    return docs;
    }
  }
