/*
 * Finds the live machine whose name equals the hostname request parameter, ignoring case, and
 * writes its name and IPv4 name tuple into a small HTML page. The search runs on the Swing event
 * thread and passes its result back through an ObjectHolder. All output goes through the response
 * output stream, partly via println, which logs I/O errors instead of throwing them.
 */
package com.zenlavio.ts.mswebutils;

import com.zenlavio.factfinder.model.Machine;
import com.zenlavio.ms.server.Globals;
import com.zenlavio.ms.server.MsMain;
import com.zenlavio.ms.server.license.CollectorLicenseConfiguration;
import com.zenlavio.util.ObjectHolder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.SwingUtilities;

public class GetClientInfo extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	private CollectorLicenseConfiguration collectorLicenseConfiguration;

	
	@Override
	protected void doGet(final HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Carries the match out of the runnable, which can only capture final locals, back to the
		// request thread.
		final ObjectHolder holder = new ObjectHolder();
		
		println(response,"<html><head><link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"base.css\" /></head><body class=\"default\">");
		
		 println(response,"<table width=\"50%\"><tr><td><div class=\"section left desc shadow\">");
		
		println(response,"<div class=\"section\"><h2 class=\"lvl2\">Results</h2></div>");
		println(response,"<div class=\"section\">");
		
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
			       // Reads the server live model on the event thread; invokeAndWait keeps the
			       // request thread blocked until the scan ends.
			       final Set<Machine> machines = MsMain.getServer().getLiveModel().getModelGraph().getAllMachines();
			       Globals.Log.info("***** machines.size" + machines.size());
			       for (Machine m : machines) 
			       {
			        Globals.Log.info("*****" + m.getName());
			        // A missing hostname parameter matches nothing, because equalsIgnoreCase
			        // returns false for null. When several machines match, the last one iterated
			        // is kept.
			        if (m.getName().equalsIgnoreCase(request.getParameter("hostname") )) {
			        	Globals.Log.info("*****" + m.getName());
			        	holder.set(m);
			        }
			       }
				}
			});
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
			throw new ServletException(e1);
		} catch (InvocationTargetException e1) {
			throw new ServletException(e1);
		}
		
		Machine m = (Machine)holder.get();
		
		// Both values are escaped, and String.valueOf turns a null tuple into the text "null".
		if (m != null) {
			response.getOutputStream().println(escapeHtml(m.getName()) + "<br/>");
			response.getOutputStream().println(escapeHtml(String.valueOf(m.getIPv4NameTuple())) + "<br/>");
		} else {
			response.getOutputStream().println("<h1>m was null</h1><br/>");
		}
		
		response.getOutputStream().println("</ul>");
		response.getOutputStream().println("</div></div></td></tr></table>");
		
		response.getOutputStream().println("</html>");
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	}
	
	/**
	 * Writes one line to the response, logging any I/O error.
	 */
	protected void println(HttpServletResponse response, String s) {
		try {
			response.getOutputStream().println(s);
		} catch (IOException e) {
			Globals.Log.error(e.toString());
		}
	}

	/**
	 * Replaces &, <, >, double quote and single quote with entities; a null input becomes "null".
	 */
	private static String escapeHtml(String s) {
		String text = String.valueOf(s);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
