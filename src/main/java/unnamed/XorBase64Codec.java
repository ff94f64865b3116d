package unnamed;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

/**
 * The {@code XorBase64Codec} class implements a two-way codec
 * that encodes a plain-text string into a Base64 string
 * by applying a XOR bitwise operation over all bytes of its "UTF-8" form. 
 */
public class XorBase64Codec
{
	/**
	 * All members are static, so the class has no instances.
	 */
	private XorBase64Codec()
	{
		super();
	}
	/**
	 * Encodes the string into a "UTF-8" byte sequence, 
	 * flips the bits of each byte, and then returns a 
	 * Base64 representation of the bits. 
	 *  
	 * @param	plain the string to encode into a Base64 string.  
	 * @return	Base64 string
	 */
	public static String encode(String plain)
	{
		try
		{
			// A null argument throws NullPointerException.
			byte[] bytes = plain.getBytes("UTF-8");
			for(int i = 0; i < bytes.length; i++)
			{
				// The byte is widened to int before the XOR, and the cast keeps the low eight
				// bits. Every bit is flipped: 0x41 becomes 0xBE.
				bytes[i] = (byte)(bytes[i] ^ 0xffffffff);  
			}
			// Base64 output is ASCII only, so the platform default charset reads it correctly.
			return new String(Base64.encodeBase64(bytes));
		}
		catch(UnsupportedEncodingException e)
		{
			assert false : "UTF-8 encoding not supported";
			throw new Error(e);
		}
	}
	/**
	 * Decodes the Base64 string into a byte sequence, 
	 * flips the bits of each byte, and then returns 
	 * the string representation of the bits. 
	 *  
	 * @param	encoded the string to decode into a "UTF-8" string.  
	 * @return	"UTF-8" string
	 */
	public static String decode(String encoded)
	{
		try
		{
			byte[] bytes = Base64.decodeBase64(encoded.getBytes("UTF-8"));
			for(int i = 0; i < bytes.length; i++)
			{
				// Flipping every bit a second time restores the bytes that encode produced.
				bytes[i] = (byte)(bytes[i] ^ 0xffffffff);
			}
			return new String(bytes, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			assert false : "UTF-8 encoding not supported";
			throw new Error(e);
		}
	}
}
