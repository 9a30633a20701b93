/*
 * Works out a numeric device identifier and keeps it, with the entry list from SerialNumber, in a
 * small binary database. fetchDeviceId tries several sources in turn: an override, the platform
 * device id, a radio config file, SecondaryDeviceId, shared preferences, and finally eight random
 * digits. The database holds an int count, then 11-byte entry records, then an optional UTF
 * trailer with either the serial or the marker "IMEI". loadFromStorage reads the app-private copy
 * first and falls back to the external copy. saveDatabase writes both copies. getSerial fetches
 * the identifier when needed and saves it.
 */
package com.fenlerel.registration;

import com.fenlerel.android.BaseApplication;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import androidx.annotation.RequiresPermission;

import com.fenlerel.util.Pair;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import identity.SecondaryDeviceId;

import deviceid.DeviceIdMode;
import deviceid.DeviceIds;

public final class AndroidSerialNumber extends SerialNumber
{
	public static class CannotGetIMEIException extends RuntimeException
	{
		public CannotGetIMEIException()
		{
			super("Cannot access phone IMEI or MAC address. Please start your Wi-Fi.");
		}
	}
	
	/**
	 * True when the serial came from DeviceIds.getDeviceId or the radio file. writeDatabase then
	 * stores the marker "IMEI" instead of the serial, and readDatabase fetches the id again on
	 * load.
	 */
	public boolean usingImei;
	public String serial;
	public int storageIndex = -1;

	public AndroidSerialNumber()
	{
		serial = null;
	}

	/**
	 * Keeps only the characters '0' to '9', so "IMEI=35-12 34" becomes "351234". It throws on
	 * null, so callers check for null first.
	 */
	public static String extractDigits(String s)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			if (ch >= '0' && ch <= '9')
				sb.append(ch);
		}
		return sb.toString();
	}

	public static Pair<String, Boolean> fetchDeviceId()
	{
		String result = null;
        boolean usingImei = false;

        // An override returns at once, is reported as not an IMEI and skips digit filtering.
        if(DeviceIdMode.isOverridden())
        {
            String imei = DeviceIds.getOverrideDeviceId(null);
            return new Pair<>(imei, false);
        }

		result = DeviceIds.getDeviceId();
		// An id with no digits at all counts as missing, so the next source is tried.
		if(result != null && extractDigits(result).length() == 0)
			result = null;

		usingImei = result != null;

		if (result == null)
		{
			FileInputStream fis = null;
			BufferedReader reader = null;

			try
			{
				// Uses the digits of the first line starting with "IMEI". Any error, including a
				// missing file, leaves result null.
				fis = new FileInputStream("/data/misc/radio/imei.conf");
				reader = new BufferedReader(new InputStreamReader(fis));
				String line;
				while ((line = reader.readLine()) != null)
				{
					if (line.startsWith("IMEI"))
					{
						result = extractDigits(line);
						break;
					}
				}
			}
			catch (Throwable e)
			{
				result = null;
			}
			finally
			{
				try
				{
					if (reader != null)
						reader.close();
				}
				catch (Throwable e)
				{
				}
				try
				{
					if (fis != null)
						fis.close();
				}
				catch (Throwable e)
				{
				}
			}

			if(result != null && extractDigits(result).length() == 0)
				result = null;

			// Only digits from the radio file count as an IMEI. A SecondaryDeviceId value is
			// reported with false.
			usingImei = result != null;
			if(result == null)
				result = SecondaryDeviceId.get();
		}

		// Every source except the override is reduced to its digits here.
		if (result != null)
			result = extractDigits(result);

		if (result == null || result.length() == 0)
		{
			SharedPreferences p = BaseApplication.get().getSharedPreferences("com.fenlerel.office.rs", Context.MODE_PRIVATE);
			result = p.getString("deviceId", "");
		}

		if (result == null || result.length() == 0)
		{
			// Last resort: eight digits from a clock-seeded Random, for example "40917325".
			StringBuilder sb = new StringBuilder();
			Random r = new Random(System.currentTimeMillis());
			for (int i = 0; i < 8; i++)
			{
				sb.append(r.nextInt(10));
			}
			result = sb.toString();
		}

		return new Pair<String, Boolean>(result, usingImei);
	}

    /**
     * Name of the copy kept in the app-private files directory.
     */
    private final static String KNOWN_SERIAL_NUMBERS_FILENAME = ".mssnDatabase";

	// bytes stored per entry: high, middle, low, four code parts and an int value
	private final static int ENTRY_RECORD_SIZE = 11;

	@RequiresPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	public static File getDatabaseFile()
	{
		// Path of the external copy. saveDatabase creates its parent directories.
		return new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/", ".com.fenlerel.soldatra" + "/" + ".nomedia");
	}

	/**
	 * Fetches the id only when the cached serial is null or empty, then caches it. The save step
	 * does nothing while entries is null.
	 */
	public final String getSerial()
	{
		String result = serial;
		if (result == null || result.length() == 0)
		{
			Pair<String, Boolean> r = fetchDeviceId();
			result = r.first;
            usingImei = r.second;
			serial = result;
			saveDatabase();
		}
		return result;
	}

	public final synchronized void loadFromStorage()
	{
		// Clearing entries first lets the null check below detect a missing or unreadable private
		// copy, because readDatabase leaves entries null on failure.
		entries = null;
		try
		{
			FileInputStream in = BaseApplication.get().openFileInput(KNOWN_SERIAL_NUMBERS_FILENAME);
			readDatabase(in);
		}
		catch (FileNotFoundException e)
		{
		}
		if (entries == null)
		{
			File file = getDatabaseFile();

			if(file.exists())
			{
				try
				{
					FileInputStream in = new FileInputStream(file);
					readDatabase(in);
				}
				catch (FileNotFoundException e)
				{
				}
			}
		}
	}

	/**
	 * Reads the format that writeDatabase produces and always closes the stream it is given.
	 */
	public final void readDatabase(FileInputStream in)
	{
		entries = null;
		DataInputStream stm = null;
		try
		{
			try
			{
				stm = new DataInputStream(in);
				int count = stm.readInt();
				if (count < 0)
					throw new IOException("Invalid entry count");
				// The initial capacity is capped by the bytes remaining divided by 11. For
				// example, a count of 1000 with 22 bytes left gives capacity 2. The third record
				// then hits end of stream, and the IOException sets entries to null.
				entries = new Vector<Entry>(Math.min(count, stm.available() / ENTRY_RECORD_SIZE), 3);
				for (int i = 0; i < count; i++)
				{
					Entry sn = new Entry();
					// Masking with 0xff stores each byte as a short from 0 to 255.
					sn.high = (short) (stm.readByte() & 0xff);
					sn.middle = (short) (stm.readByte() & 0xff);
					sn.low = (short) (stm.readByte() & 0xff);
					sn.code.parts[0] = (short) (stm.readByte() & 0xff);
					sn.code.parts[1] = (short) (stm.readByte() & 0xff);
					sn.code.parts[2] = (short) (stm.readByte() & 0xff);
					sn.code.parts[3] = (short) (stm.readByte() & 0xff);
					sn.value = stm.readInt();
					entries.addElement(sn);
				}
				try 
				{
					// If reading the trailer fails, serial keeps its previous value.
					serial = stm.readUTF();
					if (serial != null)
					{
                        if(serial.equals("IMEI"))
                        {
                            // The marker means the id itself was not stored, so it is fetched
                            // again.
                            Pair<String, Boolean> r = fetchDeviceId();
                            serial = r.first;
                            usingImei = r.second;
                        }
                        else
                        {
                            // For a stored literal serial, usingImei is set true only when it
                            // equals the current device id. Otherwise it is left unchanged.
                            String x = DeviceIds.getDeviceId();
                            if(x != null && extractDigits(x).length() == 0)
                                x = null;
                            if(x != null && serial.equals(x))
                                 usingImei = true;
                        }
					}

				}
				catch (Exception e)
				{
					// a missing serial leaves the entries loaded
				}
			}
			catch (FileNotFoundException e)
			{
				entries = null;
			}
			catch (IOException e)
			{
				entries = null;
			}
		}
		finally
		{
			if (stm != null)
			{
				try
				{
					stm.close();
				}
				catch (IOException e)
				{
				}
			}
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	public final synchronized void saveDatabase()
	{
		// Nothing is written until entries has been loaded or set.
		if (entries == null)
		{
			return ;
		}
		
		File file = getDatabaseFile();
		
		File dir = file.getParentFile();
		
		dir.mkdirs();
		file.delete();
		
		// backup option 1: store on external file
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			writeDatabase(out);
		}
		catch (Throwable t)
		{
		}
		
		// backup option 2: store in the application's private files
		try
		{
			FileOutputStream out = BaseApplication.get().openFileOutput(KNOWN_SERIAL_NUMBERS_FILENAME, Context.MODE_PRIVATE);
			writeDatabase(out);
		}
		catch (Throwable t)
		{
		}
	}

	public final synchronized void writeDatabase(FileOutputStream out)
	{
		DataOutputStream stm = null;
		try
		{
			stm = new DataOutputStream(out);
			int count = 0;
			// Null elements are skipped, so the count is taken first to match the records written.
			// For example, [a, null, b] writes a count of 2 followed by two records.
			for (int i = 0; i < entries.size(); i++)
			{
				if (entries.elementAt(i) != null)
					count++;
			}
			stm.writeInt(count);
			for (int i = 0; i < entries.size(); i++)
			{
				if (entries.elementAt(i) != null)
				{
					Entry sn = (Entry)entries.elementAt(i);
					stm.writeByte(sn.high & 0xff);
					stm.writeByte(sn.middle & 0xff);
					stm.writeByte(sn.low & 0xff);
					stm.writeByte(sn.code.parts[0] & 0xff);
					stm.writeByte(sn.code.parts[1] & 0xff);
					stm.writeByte(sn.code.parts[2] & 0xff);
					stm.writeByte(sn.code.parts[3] & 0xff);
					stm.writeInt(sn.value);
				}
			}
			// When serial is null no trailer is written, which readDatabase tolerates.
			if (serial != null)
			{
                if(usingImei)
                    stm.writeUTF("IMEI");
                else
                    stm.writeUTF(serial);
			}
			stm.close();
			out.close();
		}
		catch (IOException e)
		{
			if (stm != null)
			{
				try
				{
					stm.close();
				}
				catch (IOException e1)
				{
				}
			}
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e1)
				{
				}
			}
			// On an I/O error the private file is deleted, even when the failed stream was the
			// external one.
			BaseApplication.get().deleteFile(KNOWN_SERIAL_NUMBERS_FILENAME);
		}
	}
}
