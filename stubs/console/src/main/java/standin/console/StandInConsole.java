/*
 * Stand-in, not the console program: the console that remote runs (-consoleAddress, -consolePort)
 * report to is another program. This one listens on a loopback port and serves one run after
 * another with the project's own protocol (com.ibm.are.console.Server, Message): it answers the
 * user info (its own user.name), takes the system name, opens one loopback port for each stream
 * the run asks for and writes what each stream sends into a file of the folder it is given:
 *   <stream name>.txt   e.g. com.ibm.are.report.PlainTextReporter.txt, stdout.txt, status.txt
 *   control.txt         every message received on the console connection, one a line
 * A new run overwrites the files. Start:
 *   java -cp arecore.jar:console-standin.jar standin.console.StandInConsole <port> <folder>
 */
package standin.console;

import com.ibm.are.console.BaseConsole;
import com.ibm.are.console.Message;
import com.ibm.are.console.Server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The console side of one connection at a time.
 */
public class StandInConsole extends BaseConsole implements Server
{

	/** The port the runs connect to */
	protected ServerSocket listener;

	/** The folder the streams are written to */
	protected File folder;

	/** The message being answered */
	protected Message request;

	/** The threads that copy the streams of the current run */
	protected List copiers;

	/**
	 * Listens on the loopback port.
	 * @param port the port, 0 for any free one
	 * @param folder the folder for the stream files
	 * @throws IOException if the port cannot be opened
	 */
	public StandInConsole(int port, File folder) throws IOException
	{
		this.listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.address = this.listener.getInetAddress();
		this.port = this.listener.getLocalPort();
		this.folder = folder;
		folder.mkdirs();
	}


	/**
	 * Serves runs until killed.
	 * @param args the port and the folder
	 */
	public static void main(String[] args) throws IOException
	{
		StandInConsole console = new StandInConsole(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Console stand-in listening on " + console.getAddress().getHostAddress() +
				" port " + console.getPort() + ", writing to " + console.folder);
		while (true)
		{
			console.serveOneRun();
		}
	}


	/**
	 * Serves one run: answers the console messages until AllDone, StatusError or the end of the
	 * connection, then waits until every stream the run opened is closed.
	 * @throws IOException if the connection fails
	 */
	public void serveOneRun() throws IOException
	{
		Socket client = this.listener.accept();
		PrintWriter control = new PrintWriter(new FileWriter(new File(this.folder, "control.txt")), true);
		this.copiers = new ArrayList();
		try
		{
			this.outStream = new PrintWriter(client.getOutputStream(), true);
			this.inStream = new BufferedReader(new InputStreamReader(client.getInputStream()));
			while (null != (this.request = Message.receive(this.inStream)))
			{
				control.println(this.request);
				if (this.request.containsHeader(Message.USER_INFO_HEADER))
				{
					Map userInfo = new HashMap();
					userInfo.put("userinfo1", System.getProperty("user.name"));
					exchangeUserInfo(userInfo);
				}
				else if (this.request.containsHeader(Message.SYSTEM_NAME_HEADER))
				{
					setSystemName();
				}
				else if (this.request.containsHeader(Message.PORT_MAP_HEADER))
				{
					negotiatePortMapping(0);
				}
				else if (this.request.containsHeader(Message.ALL_DONE_HEADER) || this.request.isErrorStatus())
				{
					break;
				}
			}
			if (null == this.request || this.request.isErrorStatus())
			{
				// Streams the run never opened are given up.
				Iterator myIter = this.copiers.iterator();
				while (myIter.hasNext())
				{
					((Copier) myIter.next()).stopListening();
				}
			}
			Iterator myIter = this.copiers.iterator();
			while (myIter.hasNext())
			{
				try
				{
					((Copier) myIter.next()).join();
				}
				catch (InterruptedException e)
				{
					break;
				}
			}
		}
		finally
		{
			control.close();
			client.close();
		}
	}


	/**
	 * Answers the user info request with the same headers and the user info items.
	 * @param userInfo the user info
	 */
	public void exchangeUserInfo(Map userInfo)
	{
		StringBuffer sb = new StringBuffer();
		Iterator myIter = userInfo.values().iterator();
		while (myIter.hasNext())
		{
			sb.append(myIter.next());
			if (myIter.hasNext())
			{
				sb.append(ITEM_SEPARATOR);
			}
		}
		reply().setContents(sb.toString()).send(this.outStream);
	}


	/**
	 * Answers the system name of the request with OK.
	 */
	public void setSystemName()
	{
		sendOkStatus();
	}


	/**
	 * Opens a loopback port for each stream named in the request, answers "name=port###..." and
	 * starts copying each stream to its file.
	 * @param port the first port to open, 0 for any free ones
	 * @return the stream names and their ports (Integer)
	 */
	public Map negotiatePortMapping(int port)
	{
		Map portMap = new LinkedHashMap();
		StringBuffer sb = new StringBuffer();
		String[] names = this.request.getContents().split(ITEM_SEPARATOR);
		try
		{
			for (int idx = 0; idx < names.length; idx++)
			{
				ServerSocket streamListener = new ServerSocket((0 == port) ? 0 : port + idx, 1,
						InetAddress.getLoopbackAddress());
				String fileName = names[idx].replaceAll("[<>]", "") + ".txt";
				Copier copier = new Copier(streamListener, new File(this.folder, fileName));
				this.copiers.add(copier);
				copier.start();
				portMap.put(names[idx], new Integer(streamListener.getLocalPort()));
				if (idx > 0)
				{
					sb.append(ITEM_SEPARATOR);
				}
				sb.append(names[idx]).append('=').append(streamListener.getLocalPort());
			}
		}
		catch (IOException e)
		{
			sendErrorStatus(e);
			return portMap;
		}
		reply().setContents(sb.toString()).send(this.outStream);
		return portMap;
	}


	/**
	 * @return a message with the headers of the request
	 */
	protected Message reply()
	{
		Message msg = new Message(this.log);
		Iterator myIter = this.request.getHeaders().iterator();
		while (myIter.hasNext())
		{
			msg.addHeader((String) myIter.next());
		}
		return msg;
	}


	/**
	 * Takes one connection on its port and writes what it sends to a file.
	 */
	protected static class Copier extends Thread
	{
		private ServerSocket streamListener;
		private File file;

		Copier(ServerSocket streamListener, File file)
		{
			this.streamListener = streamListener;
			this.file = file;
			setDaemon(true);
		}

		void stopListening()
		{
			try
			{
				this.streamListener.close();
			}
			catch (IOException e)
			{
				// closed already
			}
		}

		public void run()
		{
			try
			{
				Socket stream = this.streamListener.accept();
				this.streamListener.close();
				InputStream in = stream.getInputStream();
				OutputStream out = new FileOutputStream(this.file);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
				{
					out.write(buf, 0, n);
				}
				out.close();
				stream.close();
			}
			catch (IOException e)
			{
				// the run never opened this stream, or dropped it
			}
		}
	}
}
