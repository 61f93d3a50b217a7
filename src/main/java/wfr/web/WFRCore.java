package wfr.web;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.Texts;

public class WFRCore extends HttpServlet {
	
	private static final long serialVersionUID = -7833488598289763222L;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException{
		this.process(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException{
		this.process(request, response);
	}
	
	public void process(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException{
		RequestDispatcher dispatcher = null;
		String location = request.getParameter(Texts.text(""));
		
		dispatcher = request.getRequestDispatcher(location.trim() + Texts.text(""));
		
		dispatcher.forward(request,response);
		
	}

}
