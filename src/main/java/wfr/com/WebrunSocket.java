/*
 * Wraps one TCP client connection opened in the constructor, reading text lines or single
 * characters through one shared buffered reader and writing strings with an immediate flush. Every
 * read, write or close first checks that a socket exists and throws an exception if it does not.
 */
package wfr.com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import unnamed.a;

public class WebrunSocket {
	
	private Socket socket;
	
	private BufferedReader reader;
	
	public void close() throws Exception{
		
		validateSocket();
		
		this.socket.close();
		
	}
	
	public String readLine() throws Exception{
		
		validateSocket();
		
        return this.reader.readLine();
		
	}
	
	private void validateSocket() throws Exception{
		
		if(this.socket == null){
			
			throw new Exception(a.a(""));
			
		}					
		
	}
	
	public Socket getSocket(){
		return this.socket;
	}
	
	public void write(char[] data) throws Exception{
		
		write(new String(data));
		
	}
	
	public WebrunSocket(String host, int port) throws UnknownHostException, IOException{
		
		this.socket = new Socket(host, port);
		// one reader for the socket: what it reads ahead stays for the next read
		this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
		 
	}
	
	public void write(String data) throws Exception{
		
		validateSocket();
		
		// A new PrintWriter is built over the socket's output stream on each call and not kept, so
		// the flush is what pushes the data out before the method returns.
		PrintWriter out = new PrintWriter(this.socket.getOutputStream());
        
        out.write(data);
        
        out.flush();
		
	}
	
	public Character readChar() throws Exception {
		
		validateSocket();
		
		char[] buffer = new char[1];

		// A read count of -1 means the stream has ended, which is reported as null rather than as
		// a character.
		if(this.reader.read(buffer)==-1){

			return null;
		}
		else{

			return buffer[0];
		}
		
	}
	
}
