package com.ixvario.pokervelvet.servlet;

import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.entities.Zone;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP entry point that packs query parameters into an SFSObject and hands them to the VelvetPoker
 * zone extension as an "InternalRequest".
 */
public class PokerVelvetServlet extends HttpServlet {
	private static final long serialVersionUID = -4373134757644756358L;
	
	public PokerVelvetServlet() {
		super();
	}
	
    /**
     * How we handle GET requests
     */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)	throws ServletException,IOException {
		
		// Inform the browser that we are returning html code
		response.setContentType("text/html");

		// We expect this query:
		// http://203.0.113.10:8080/PokerVelvet?ww=<username>&xx=<password>&yy=<command>&zz=<parameter>
		
		String username = request.getParameter("ww");
		String password = request.getParameter("xx");
		String command  = request.getParameter("yy");
		String parameter = request.getParameter("zz");
		
		// If any of these parameters is NULL, we return error
		if ((username == null) || (password == null) || (command == null)) {
			PrintWriter  pw = response.getWriter();

			pw.println("<html>");
			pw.println("<head><title>CarpoGames</title></title>");
			pw.println("<body>");
			pw.println("<h1>Invalid parameters! Please re-check your query!</h1>");
			pw.println("</body></html>");
			return;
		}
		
		// Parameters accepted. Let's execute command from this servlet
		
		// Get data from URL and store it in an SFSObject
		SFSObject soRequest = new SFSObject();
		soRequest.putUtfString("username", username);
		soRequest.putUtfString("password", password);
		soRequest.putUtfString("command", command);
		// When zz is missing, the "parameter" key is left out rather than stored as null. The
		// handler has to test for the key.
		if (parameter != null)
			soRequest.putUtfString("parameter", parameter);

		try {
			// Get a reference to Zone for which we've implemented our Extension
			// If the Zone name is wrong, getZoneByName() will return a null object
			Zone myZone = SmartFoxServer.getInstance().getZoneManager().getZoneByName("VelvetPoker");

			// Check is Zone is running and that it is active (can accept connections)
			if (myZone == null) {
				throw new Exception("Zone is not running!");
			}
			else if (!myZone.isActive()) {
				throw new Exception("Zone is not active!");
			}
			
			// Called with a null user. Nothing is written on success, so the client gets an empty
			// text/html body.
			myZone.getExtension().handleClientRequest("InternalRequest", null, soRequest);
			
		} catch (Exception e) {
			// Every exception from the lookup or the extension ends up here. Its message is
			// embedded in the page as is.
			PrintWriter  pw = response.getWriter();

			pw.println("<html>");
			pw.println("<head><title>CarpoGames</title></title>");
			pw.println("<body>");
			pw.println("<h1>Execution encountered the following problem: " + e.getLocalizedMessage() + " Please contact the administrator!</h1>");
			pw.println("</body></html>");
		}
	}
}
