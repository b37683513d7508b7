package esa.xfdu.object.data;

/**
 * Conversion helpers for checksum values.
 */
public class Convert
{
	/**
	 * Converts bytes to lowercase hexadecimal, two digits a byte (as md5sum prints
	 * them), e.g. {0x0a, (byte) 0xff} gives "0aff".
	 * @param bytes bytes to convert.
	 * @return the hexadecimal string.
	 */
	public static String toHexString(byte[] bytes)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
			buffer.append(String.format("%02x", bytes[i] & 0xff));
		return buffer.toString();
	}
}
