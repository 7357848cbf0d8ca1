/*
 * Makes the browser go to error.do under the application's context path by writing a small script
 * rather than a forward. execute returns null so Struts adds no forward of its own.
 */
package com.cynonia.innpark.commons;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ErroresAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter out = response.getWriter();

		// The context path is rebuilt in the browser from the first path segment, so a page at
		// /app/a/b.do goes to origin plus /app/error.do.
		String redirect =
		    "<script type=\"text/javascript\">\n"
		    + "\tvar context_path = window.location.origin + '/' + window.location.pathname.split('/')[1];\n"
		    + "\tdocument.location = context_path + \"/error.do\";\n"
		    + "</script>";

		out.print(redirect);
		out.flush();
		out.close();

		return null;
	}
}
