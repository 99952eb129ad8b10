/*
 * Fetches a URL over HTTP or FTP into a local file, with retries and optional size and MD5 checks,
 * or into an in-memory string. connect opens the input stream and, for FTP, a logged-in client,
 * both kept in fields. The caller then sets the output field, and download copies input to output
 * and closes everything. Since streams live in fields, one instance runs one transfer at a time,
 * connect first.
 */
package com.evreto.commons.updates;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.evreto.commons.utils.Utils;
import com.evreto.server.core.ProgressMonitor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

/***
 * 
 * This is the download helper. 
 * 
 * 
 *
 */

public class Downloader
{
	private static Logger log = Logger.getLogger(Downloader.class);

	/**
	 * Bytes per read in download; it also sets how often the monitor is updated and checked for
	 * cancellation.
	 */
	private int chunkSize = 16384; // tune for your favorite

	private InputStream is;
	private OutputStream os;
	private FTPClient ftpClient;
	
	// ----------------------------------
	// public methods
	// ----------------------------------
	
	public long download(URL url, String userName, String password, File toFile, long expectedSize, String md5, ProgressMonitor montitor) throws Exception
	{
		Exception lastError = null;

		// Up to three attempts, each reconnecting and overwriting the file; an expectedSize of 0
		// skips the size check, failures wait 3 seconds, and after the third the last error is
		// thrown.
		for(int i = 1; i <= 3; i++)
		{
			try
			{
				log.info(String.format("downloading %s to %s, attempt %d", url, toFile.getAbsoluteFile(), i));

				// open the stream
				connect(url, userName, password);

				if(montitor != null)
					montitor.subtask(String.format("downloading %s", url));

				// open fos
				try
				{
					os = new FileOutputStream(toFile);
				}
				catch(Exception e)
				{
					// The FTP transfer has already started here, so its pending command is
					// completed before logging out.
					is.close();
					closeFtp(true);
					throw e;
				}

				// download to local file
				long size = download(montitor);
				
				// check size
				if(expectedSize != 0 && size != expectedSize)
					throw new Exception(String.format("downloading %s, expected %d bytes, but received %d bytes", url, expectedSize, size));
				
				// check md5 and stop the loop if ok
				if(md5 != null)
				{
					// A null md5 skips this; a mismatch throws into the retry handler below, so
					// the file is fetched again.
					checkMd5(toFile, md5);
					// check passed
					
				}

				// done
				log.info(String.format("download complete: %s, size: %d", toFile.getAbsoluteFile(), size));
				
				
				return size;
			}
			catch(Exception e)
			{
				lastError = e;
				if(montitor != null && montitor.isCanceled())
					throw e;
				// try again..
				if(montitor != null)
					montitor.subtask("attempt failed, doing another, please wait...");
				Utils.sleep(3000);
			}
		}
		
		throw lastError;
	}
	
	public void checkMd5(File toFile, String md5) throws Exception
	{
		// check with md5
		byte[] digest = Files.asByteSource(toFile).hash(Hashing.md5()).asBytes();
		// The hex digest is compared ignoring case, so upper- or lower-case expected values both
		// match.
		String current = new String(Hex.encodeHex(digest));
		if(!current.equalsIgnoreCase(md5))
		{
			throw new Exception("Wrong MD5 digest, the file integrity is compromised");
		}
	}
	
	
	public String read(URL url, String userName, String password) throws Exception
	{
		log.trace(String.format("downloading %s as %s", url, userName));

		// open the stream
		connect(url, userName, password);

		// open in-memory output
		os = new ByteArrayOutputStream();

		// download into memory
		long size = download(null);

		// done
		log.trace(String.format("download complete: %s, size: %d", url, size));
		// download has closed the output, but closing a ByteArrayOutputStream has no effect, so
		// its content stays readable; it is decoded with the platform default charset.
		return os.toString().trim();
	}
	
	// ----------------------------------
	// download methods
	// ----------------------------------

	protected void connect(URL url, String userName, String password) throws Exception
	{
		// Drops any FTP client left over from an earlier transfer.
		closeFtp(false);
		// It's an HTTP request
		if(url.getProtocol().contains("http"))
		{

			// Open connection.
			URLConnection connection = url.openConnection();

			if(StringUtils.hasText(userName) && StringUtils.hasText(password))
			{
				// TODO authentication
			}

			is = connection.getInputStream();

		}
		// FTP request
		else if(url.getProtocol().contains("ftp"))
		{
			ftpClient = new FTPClient();
			int port = url.getPort();

			// connect
			ftpClient.connect(url.getHost(), port == -1 ? url.getDefaultPort() : port);
			ftpClient.enterLocalPassiveMode();

			// log in
			if(StringUtils.hasText(userName) && StringUtils.hasText(password))
			{
				if(!ftpClient.login(userName, password))
				{
					closeFtp(false);
					throw new Exception("ftp login failed"); //$NON-NLS-1$
				}
			}
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

			// Splits at the last slash, e.g. /pub/app/update.zip gives directory /pub/app and file
			// name update.zip.
			String dir = url.getPath();
			int index = url.getPath().lastIndexOf("/");
			dir = dir.substring(0, index);
			String fileName = url.getPath().substring(index + 1);

			// cd to the dir containing the file
			if(!ftpClient.changeWorkingDirectory(dir))
			{
				closeFtp(false);
				throw new Exception("ftp change directory failed"); //$NON-NLS-1$
			}

			// get the file
			is = ftpClient.retrieveFileStream(fileName);

		}
		// all checks
		if(is == null)
		{
			// A stream that could not be opened, such as a null from retrieveFileStream, ends here
			// with the client closed.
			closeFtp(false);
			throw new Exception("unable to open the stream to: " + url);
		}

	}

	protected long download(ProgressMonitor monitor) throws Exception
	{
		long size = 0;
		int read = 0;
		byte[] chunk = new byte[chunkSize];

		DataInputStream dis = new DataInputStream(is);
		try
		{
			// Each chunk is counted, reported and followed by a cancellation check, so cancelling
			// stops the copy within one chunk.
			while((read = dis.read(chunk)) != -1)
			{
				os.write(chunk, 0, read);
				size += read;

				// report
				if(monitor != null)
				{
					monitor.worked(read);

					// check if canceled
					if(monitor.isCanceled())
						throw new Exception("download canceled");
				}

			}
			// stop
			return size;
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{ // close all
			chunk = null;
			// Runs on success and failure alike, closing both streams, so each connect serves one
			// download.
			dis.close();
			closeFtp(true);
			os.flush();
			os.close();
		}

	}

	private void closeFtp(boolean transferStarted)
	{
		if(ftpClient == null)
			return;
		try
		{
			// completePendingCommand reads the server's reply to a transfer begun by
			// retrieveFileStream before logout; it is skipped when no transfer started.
			if(transferStarted)
				ftpClient.completePendingCommand();
			ftpClient.logout();
		}
		catch(Exception e)
		{
			log.warn("ftp logout failed", e);
		}
		try
		{
			ftpClient.disconnect();
		}
		catch(Exception e)
		{
			log.warn("ftp disconnect failed", e);
		}
		ftpClient = null;
	}
}
