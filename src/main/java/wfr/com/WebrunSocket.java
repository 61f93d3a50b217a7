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
	
	public void close() throws Exception{
		
		validateSocket();
		
		this.socket.close();
		
	}
	
	public String readLine() throws Exception{
		
		validateSocket();
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
        
        return reader.readLine();
		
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
		 
	}
	
	public void write(String data) throws Exception{
		
		validateSocket();
		
		PrintWriter out = new PrintWriter(this.socket.getOutputStream());
        
        out.write(data);
        
        out.flush();
		
	}
	
	public Character readChar() throws Exception {
		
		validateSocket();
		
		char[] buffer = new char[1];

		if(new InputStreamReader(this.socket.getInputStream()).read(buffer)==-1){

			return null;
		}
		else{

			return buffer[0];
		}
		
	}
	
}
