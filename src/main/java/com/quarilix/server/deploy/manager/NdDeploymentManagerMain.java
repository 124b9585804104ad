package com.quarilix.server.deploy.manager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Entry point that creates a deployment manager from a config file name. It also holds helpers
 * that read and write text through files or URL connections.
 */
public class NdDeploymentManagerMain {

	public static final String DM_CONFIG_FILE = "NdDeploymentManagerMain.dmanager"; //$NON-NLS-1$

	/**
	 * Both catch clauses rethrow the same exception unchanged, so any creation failure reaches the
	 * caller as thrown.
	 */
	public static NdDeploymentManager create(String dmConfigFileName)
			throws Exception {
		Object deploymentManager = null;
		try {
			System.out
					.println("DBG: NdDeploymentManagerMain:create(), dmConfigFileName = " + dmConfigFileName); //$NON-NLS-1$

			deploymentManager = NdDeploymentManager.createDeploymentManager(dmConfigFileName);
		}

		//$JL-EXC$
		catch (NdDeploymentManagerException exception) {
			throw exception;
		}

		//$JL-EXC$ ok here
		catch (Exception exception) {
			throw exception;
		}

		return (NdDeploymentManager) deploymentManager;
	}

	/**
	 * Failures from the manager's shutdown propagate to the caller unchanged.
	 */
	public static void shutdown(NdDeploymentManager ndDeploymentManager)
			throws Exception {
		try {
			ndDeploymentManager.shutdown();
		}

		//$JL-EXC$
		catch (NdDeploymentManagerException exception) {
			throw exception;
		}

		//$JL-EXC$ ok here
		catch (Exception exception) {
			throw exception;
		}
	}

	/**
	 * Prints the message specified to the Example output.
	 * <p>
	 * 
	 * @param message
	 *            A <code>String</code> containing the message to print
	 */
	private void printMessage(String message) {
		// $JL-SYSTEM_OUT$
		System.out.print(message);
	}

	/**
	 * Outputs the exception information to the example output.
	 * <p>
	 * 
	 * @param exception
	 *            The exception to report
	 */
	private void printException(Exception exception) {
		printMessage("Exception. Example will exit.\n");
		exception.printStackTrace();
	}

	public void testUrl() {

		try {
			URL url = new URL("http://www.ietf.org/rfc/rfc1731.txt"); //$NON-NLS-1$
			String content = _readFile(url);
			System.out.println(content);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes the StringBuffer to a file
	 * <p>
	 * 
	 * @param _urlString
	 *            the name of the file to write to
	 * @param content
	 *            the buffer containing data to write to the file
	 */
	//PROTECTED METHOD
	protected void _writeFile(String _urlString, StringBuffer content) {
		try {

			new ContentWriter(_urlString, content);

		} catch (java.io.IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the content of the URL into a String.
	 */
	//PROTECTED METHOD
	protected String _readFile(URL url) {
		// Read errors are printed, not thrown, so the result holds whatever was read before the
		// failure and may be empty.
		StringBuffer stringBuffer = new StringBuffer();

		try {
			new ContentReader(url, stringBuffer);
		} catch (java.net.MalformedURLException e) {
			e.printStackTrace();
		} catch (java.io.IOException ee) {
			ee.printStackTrace();
		}

		return stringBuffer.toString();
	}

	/**
	 * Writes the StringBuffer to a URL connection and prints the response
	 * <p>
	 * 
	 * @param url
	 *            the URL to write to
	 * @param stringBuffer
	 *            the buffer containing data to write to the URL
	 */
	//PROTECTED METHOD
	protected void _writeFile(URL url, StringBuffer stringBuffer) {
		try {

			new ContentWriter(url, stringBuffer);

		} catch (java.net.MalformedURLException ex) {
			ex.printStackTrace();
		} catch (java.io.IOException exx) {
			exx.printStackTrace();
		}
	}

	/**
	 * Reads a file or URL byte by byte into a buffer.
	 */
	class ContentReader {
		StringBuffer buffer = new StringBuffer();

		ContentReader(String _inputStream, StringBuffer stringBuffer)
				throws java.io.IOException, java.io.FileNotFoundException {

			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(_inputStream);
				// Each byte becomes one char with the same value (0-255), with no charset
				// decoding. For example, byte 0xC3 becomes char U+00C3.
				for (int nextByte = inputStream.read(); nextByte != -1; nextByte = inputStream
						.read()) {
					stringBuffer.append((char) nextByte);
				}
			} finally {
				// Closing in finally releases the stream even if a read throws. The null check
				// covers an open that itself failed.
				if (inputStream != null) {
					inputStream.close();
				}
			}

			buffer = new StringBuffer();
			buffer = stringBuffer;
		}

		ContentReader(URL url, StringBuffer stringBuffer)
				throws java.net.MalformedURLException, java.io.IOException {

			InputStream inputStream = null;

			try {
				inputStream = url.openStream();

				for (int nextByte = inputStream.read(); nextByte != -1; nextByte = inputStream
						.read()) {
					stringBuffer.append((char) nextByte);
				}
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}

			buffer = new StringBuffer();
			buffer = stringBuffer;
		}
	}

	/**
	 * Writes a buffer byte by byte to a file or URL connection.
	 */
	class ContentWriter {

		ContentWriter(String _url, StringBuffer stringBuffer)
				throws java.io.IOException {

			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(_url);
				// write(int) keeps only the low 8 bits of each char. For example, U+0141 is
				// written as byte 0x41.
				for (int current = 0; current < stringBuffer.length(); current++) {
					outputStream.write(stringBuffer.charAt(current));
				}
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}
			}
		}

		ContentWriter(URL url, StringBuffer stringBuffer)
				throws java.net.MalformedURLException, java.io.IOException {

			OutputStream outputStream = null;

			InputStream inputStream = null;

			try {
				final URLConnection urlConnection = url.openConnection();
				// Output must be enabled before getOutputStream(), which otherwise throws. For
				// HTTP this turns the request into a POST.
				urlConnection.setDoOutput(true);

				outputStream = urlConnection.getOutputStream();

				for (int currentByte = 0; currentByte < stringBuffer.length(); currentByte++) {
					outputStream.write(stringBuffer.charAt(currentByte));
				}

				// The response is requested only after the whole body has been written.
				inputStream = urlConnection.getInputStream();

				for (int nextByte = inputStream.read(); nextByte != -1; nextByte = inputStream
						.read()) {
					System.out.print((char) nextByte);
				}
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			}

			// Flushing makes the echoed response visible even when it lacks a trailing newline.
			System.out.flush();
		}
	}

	// S T A T I C    M E T H O D S

	public static void main(String[] args) {

		try {
			// An optional first argument overrides the default config file name. Any further
			// arguments are ignored.
			String dmConfigFileName = args.length > 0 ? args[0]
					: DM_CONFIG_FILE;

			// The created manager is not kept. Failures are printed, not propagated.
			NdDeploymentManagerMain.create(dmConfigFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
