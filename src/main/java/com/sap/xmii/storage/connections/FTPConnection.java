package com.sap.xmii.storage.connections;

import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.system.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

/**
 * This Connection give access to standard FTP functions with wrapping of 
 * third party Jakarta classes.
 *      
 */
public class FTPConnection implements RemoteConnection
{

  /**
   * Wraps one commons-net FTPClient; the client is not thread-safe, so a connection should be used
   * by one caller at a time.
   */
  private static final Logger LOG = new Logger(FTPConnection.class);

  private static final long serialVersionUID = 1L;

  private FTPConnProperties properties = null;
  private FTPClient client;  

  public FTPConnection( FTPConnProperties properties ) 
  {	
    this.properties = properties;	
    client = new FTPClient();
  }

  /**
   * 
   * @see RemoteConnection#getConnectionType()
   */
  public RemoteConnectionType getConnectionType()
  {
    return RemoteConnectionType.FTP;
  }

  /**
   * Connects to the remote FTP server using the given credentials.
   */
  public void connect(String username, String password) throws FTPException
  {
		try
		{
      boolean success=false;

      SystemProperties sysProperties = SystemPropertyManager.getSystemProperties();
			// The system property is in minutes; for example 5 becomes 300000 ms.
			int FTPFileTransferTimeOut = sysProperties.getFTPFileTransferTimeOut() * 60 * 1000;

			// The port and the connect timeout have to be set before connect, because they only
			// take effect when the socket is opened.
			client.setDefaultPort(properties.getPort());
			client.setConnectTimeout(properties.getConnectionTimeout() * 1000);
			client.setDefaultTimeout(FTPFileTransferTimeOut); 	 	 	 
			client.setDataTimeout(FTPFileTransferTimeOut);

			client.connect(properties.getServer());
			
			// The socket timeout can only be applied after connect, once the socket exists.
			client.setSoTimeout(FTPFileTransferTimeOut);
			client.setDataTimeout(FTPFileTransferTimeOut);	    
			    		
			int reply = client.getReplyCode();
	      
			// The server may accept the TCP connection but refuse service in its greeting reply,
			// for example with code 421.
			if(!FTPReply.isPositiveCompletion(reply))
			{
				client.disconnect();
				throw new FTPException("FTP server refused connection");
			}
      
      // Passive mode has to be set on the client before any data transfer, and it is reset when
      // the client disconnects, so it is set again on each connect.
      if(properties.isPassiveMode()){
        client.enterLocalPassiveMode();
      }

			success = client.login(username, password);
 
      if (!success)
			{
				// Thrown as an IOException so that the catch block below disconnects before it is
				// wrapped.
				throw new IOException("Could not login, " + client.getReplyString());
			}		
		}
		catch(IOException e)
		{
			if(client.isConnected())
			{
				try { client.disconnect(); } catch (IOException f) {}
			}
			throw new FTPException(e);
		}
  }

    
	/** 
	 * Disconnect from the FTP server
	 */
	public void disconnect()
	{		
		// Logout and disconnect errors are ignored; this is a best-effort close that is safe to
		// call more than once.
		if (!client.isConnected()) return;
		
		try
		{
			client.logout();			
		}
		catch (IOException f) {}
		
		try
		{
			client.disconnect();	
		}
		catch (IOException f) {}
	}
    
	public boolean isConnected()
	{
		return client.isConnected();		
	}
	
	/** 
	 * Set the transfer mode to Binary mode
	 */
	public boolean binaryFileMode() throws FTPException
	{
		return setFileMode(FTP.BINARY_FILE_TYPE);
	}
	
	/** 
	 * Set the transfer mode to ASCII mode
	 */
	public boolean asciiFileMode() throws FTPException
	{
		return setFileMode(FTP.ASCII_FILE_TYPE);
	}

	/**
	 * Set the file mode for transfer.
	 * @param mode
	 * @return True if successfully completed, false if not.
	 */	
	private boolean setFileMode(int mode) throws FTPException
	{
		boolean success = false;
		try
		{
			success = client.setFileType(mode);
		}
		/**
		 * If the FTP server's socket is closed, we get a socket exception 
		 * FTPConnectionClosedException
		 */
		catch(FTPConnectionClosedException ftpe)
		{
			// This always throws, so the false return below is reached only when the server
			// rejects the type.
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			throw new FTPException("Could not change transfer modet", e);
	  	}
				
		return success;
	}

	
	/** 
	 * This method will list all the files in a directory based on the file filter passed in. 
	 * If no files in the directory match the file filter an empty array is returned.
	 *
	 * @param directory The directory to list the contents of, null if the current directory is required
	 * @param sPattern The file filter
	 *   
	 * @return An array of FTPFile objects representing the result.
	 */
	public FTPFile[] listFiles(String directory, String sPattern ) throws FTPException
	{
		FTPFile[] files = null;
		
		try
		{
			/** attempt and retrieve the contents of the require directory */
			if( directory != null && directory.length() > 0)
			{
				if( !changeToWorkingDirectory( directory ) )
				{
					throw new FTPException("Could not change to directory: " + directory);
				}
			}
			
            if( sPattern != null && sPattern.length() > 0 )
            {
                // The pattern is passed to the server as the LIST argument, so wildcard support
                // depends on the server.
                files = client.listFiles( sPattern );
            }
            else
            {
                files = client.listFiles();
            }

		}
		/**
		 * If the FTP server's socket is closed, we get a FTPConnectionClosedException.
		 */
		catch(FTPConnectionClosedException ftpe)
		{
			handleConnectionClosed();
			// handleConnectionClosed already throws, so this line is never reached.
			throw new FTPException("FTP Connection Closed", ftpe);
		}
		catch (ParserInitializationException ftpe)
		{
			throw new FTPException("Cannot resolve the selected parser key", ftpe);
		}
		catch (IOException e)
		{
			throw new FTPException("Could not list files", e);
	    }
		catch(Exception ex)
		{
    	throw new FTPException( ex.getMessage(), ex);
		}
				
		return files;
	}

	/**
	 * Create a Directory on the FTP server.
	 * @param directory
	 * @return True if successfully completed, false if not.
	 */	
	public boolean createDirectory(String directory) throws FTPException
	{
		boolean success = false;
		try
		{
			success = client.makeDirectory(directory);
		}catch(FTPConnectionClosedException ftpe)
		{
			// the FTP server's socket is closed
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			throw new FTPException("Could not make directory {" + directory + "}", e);
		}
				
		return success;
	}

	/**
	 * Remove a directory on the FTP server.
	 * @param directory
	 * @return True if successfully completed, false if not.
	 */
	public boolean removeDirectory(String directory) throws FTPException
	{
		boolean success = false;
		try
		{
			success = client.removeDirectory(directory);
			
		}catch(FTPConnectionClosedException ftpe)
		{
			// the FTP server's socket is closed
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			throw new FTPException("Could not remove directory {" + directory + "}", e);
		}
			
		return success;
	}

	/** 
	 * Get an array of file names for the current directory on the FTP server.
	 * @return Array of filenames, null if the listing failed.
	 */
	public String[] listFileNames() throws FTPException
	{
		return listFileNames(".");
	}
	/** 
	 * Get an array of file names for a directory on the FTP server.
	 * @param directory
	 * @return Array of filenames, null if the listing failed.
	 */
	public String[] listFileNames(String directory) throws FTPException
	{
		String[] files = null;
		try
		{
			// Can return null when the listing fails without throwing an exception.
			files = client.listNames(directory);
		}catch(FTPConnectionClosedException ftpe)
		{
			// the FTP server's socket is closed
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			throw new FTPException("Could not list files", e);
		}
		return files;
	}

  
	/**
	 * Print Working Directory on the FTP server.
	 * @return The current working directory.
	 */	
	public String getCurrentDirectory() throws FTPException
	{
		String dir = null;
		try
		{
			dir = client.printWorkingDirectory();
		}catch(FTPConnectionClosedException ftpe)
		{
			// the FTP server's socket is closed
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			throw new FTPException("Could not retrieve working dir", e);
		}				
		return dir;
	}

	/**
	 * Get the last reply string from the server.
	 * This could be useful if there is an error and you've used exceptions for control flow.
	*/
	public String getReplyString() { return client.getReplyString(); }

	/**
	 * Get the last reply code from the server.
	 */
	public int getReplyCode() { return client.getReplyCode(); }

	public void setDataTimeout(int secs)
	{
		// The caller passes seconds, but the client takes milliseconds, so the value is
		// converted.
		client.setDataTimeout(secs * 1000); 
	}
 
	/**
	 * Retrieve a file from the FTP Server as a stream.
	 * This is used to avoid having to create any local temporary files.
	 * @param filename
     * @return the file as a stream, NULL if something bad occurred
	 */
	public InputStream getFileAsStream(String filename) throws FTPException
	{
		InputStream in = null;
		try
		{
			in = client.retrieveFileStream(filename);
		}catch(FTPConnectionClosedException ftpe)
		{
			// the FTP server's socket is closed
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			throw new FTPException("Could not retrieve file: " + filename, e);
		}
				
		return in;
	}

	/**
	 * Retrieve a file from the FTP Server into an output stream.
	 * This is used to avoid having to create any local temporary files.
	 *
	 * @param filename
   * @return True if successfully completed, false if not.
	 */
	public boolean getFile(String filename, OutputStream out) throws FTPException
	{
		boolean success = false;
		try
		{
			// 900 * 1000 = 900000 ms, which is 15 minutes. This overrides the configured timeouts
			// for every later operation on this connection, not just this transfer.
			int timeout =900*1000;//set the timeout to 15 minutes.
			client.setDataTimeout(timeout);
			client.setSoTimeout(timeout);
			// The connect timeout only affects the next connect call, not this transfer.
			client.setConnectTimeout(timeout);
			
			success = client.retrieveFile(filename, out);
		}catch(FTPConnectionClosedException ftpe)
		{
			// the FTP server's socket is closed
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			LOG.error("FTP Error for " + filename,e);
			throw new FTPException("Could not retrieve file: " + filename, e);
		}				
		return success;
	}

	/**
	 * Store a file on the FTP server.
	 * @param filename
	 * @param data
	 * @return True if successfully completed, false if not.
	 */
	public boolean storeFile(String filename, InputStream data) throws FTPException
	{
		boolean success = false;
		try
		{
			success = client.storeFile(filename, data);
		}catch(FTPConnectionClosedException ftpe)
		{
			// the FTP server's socket is closed
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			throw new FTPException("Could not store file: " + filename, e);
		}
				
		return success;
	}

	/**
	 * Delete a file on the FTP server.
	 * @param filename
	 * @return True if successfully completed, false if not.
	 */
	public boolean removeFile(String filename) throws FTPException
	{
		boolean success = false;
		try
		{
			success = client.deleteFile(filename);
		}catch(FTPConnectionClosedException ftpe)
		{
			// handleConnectionClosed
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			throw new FTPException("Could not delete file: " + filename, e);
		}
				
		return success;
	}
	
	/**
	 * Change to a working directory.
	 * 
	 * @param directory The directory as a file separated directory path or single directory name.
	 * @return True if the directory change was successful, false if not
	 */
	public boolean changeToWorkingDirectory(String directory) throws FTPException
	{
		boolean success = false;
		try
		{
			success = client.changeWorkingDirectory( directory );
		}catch(FTPConnectionClosedException ftpe)
		{
			// handleConnectionClosed
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			throw new FTPException("Could not change to directory: " + directory, e);
		}

		return success;
	}

	/**
	 * Change to the parent directory of the current directory.
	 * @throws FTPException Thrown if any exception occurred in changing to the parent directory.
	 * @return True if successful, false if an error occured.
	 */

	public boolean changeToParentDirectory() throws FTPException
	{
		boolean success = false;
		try
		{
			success = client.changeToParentDirectory();
		}catch(FTPConnectionClosedException ftpe)
		{
			// handleConnectionClosed
			handleConnectionClosed();
		}
		catch(Exception e)
		{
			throw new FTPException("Could not change to parent directory", e);
		}

		return success;
	}

	/** 
	 * Something has gone WRONG! Close the connection is dead!
	 */
	private void handleConnectionClosed() throws FTPException {
		disconnect();
		throw new FTPException("Server closed connection");
	}
	
}
