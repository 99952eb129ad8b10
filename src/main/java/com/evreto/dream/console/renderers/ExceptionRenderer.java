/*
 * Turns exceptions into modal error dialogs on the main window, choosing a localized message by
 * the exception's type and by its causes. display(Exception) is the dispatcher and tests cases in
 * a fixed order: file errors, IllegalArgumentException causes, controller nacks, login and server
 * errors, report errors, missing objects, server network failures, controller network failures and
 * other java.net causes. Only when none of these match does it open a detailed error pane that can
 * report the error. Most paths end in displaySimple, with return codes turned into text through
 * the localizer's getRC.
 */
package com.evreto.dream.console.renderers;

import com.caucho.hessian.client.HessianRuntimeException;
import com.evreto.dream.console.actions.CallSupportAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.ControllerNackException;
import com.evreto.server.core.DreamException;
import com.evreto.server.core.LoginException;
import com.evreto.server.core.NoObjectException;
import com.evreto.server.core.NoTargetException;
import com.evreto.server.core.ReportException;
import com.evreto.server.core.ServerException;
import com.evreto.server.core.TargetNetworkException;

import java.io.FileNotFoundException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXErrorPane;
import org.jdesktop.swingx.error.ErrorInfo;
import org.jdesktop.swingx.error.ErrorReporter;
import org.springframework.util.StringUtils;

public class ExceptionRenderer {
	
	// ===========================================================
	// Public Methods
	// ===========================================================
	
	public static void display(ControllerNackException e) {
		
		// A nonzero return code selects a localized message for that code, and zero falls back to
		// the exception's own message. Code 1100 supplies the dialog title in both cases.
		if (e.getRc() != 0)
			displaySimple(Context.getLocalizer().getRC(e.getRc()), Context.getLocalizer().getRC(1100));
		else
			displaySimple(e.getMessage(), Context.getLocalizer().getRC(1100));
	}
	
	// ===========================================================
	
	public static void display(ReportException e) {
		
		// Here the return code's text becomes the title and the exception's message is the body,
		// the reverse of the controller nack case.
		if (e.getRc() != 0)
			displayRC(e.getMessage(), e.getRc());
		else
			displaySimple(e.getMessage(), Context.getLocalizer().getString("msg.common.FAILURE"));
	}
	
	// ===========================================================

	public static void display(Throwable e) {
		
		// Throwables that are not Exceptions skip the type dispatch and are wrapped so the fatal
		// error pane can show them.
		if (e instanceof Exception)
			display((Exception) e);
		else
			displayError(new Exception(e));			
	}
	
	// ===========================================================

	public static void display(Exception e) {
 
		// A null exception shows nothing.
		if (e == null)
			return;
		
		// The root cause is the deepest throwable in the cause chain and is null when e has no
		// cause. Many later tests look only at e and at this root cause, never at the causes in
		// between.
		Throwable cause = ExceptionUtils.getRootCause(e);
		
		if (e instanceof FileNotFoundException || 
				 (cause instanceof FileNotFoundException)) {
			
			String message = ExceptionUtils.getRootCauseMessage(e);
			
			if (!StringUtils.hasText(message))
				displaySimple(e.getMessage(), Context.getLocalizer().getString("msg.common.FAILURE"));
			else if (message.contains("Access is denied"))
				displayRC(1111, Context.getLocalizer().getString("msg.common.FAILURE"));
			else
				displaySimple(message, Context.getLocalizer().getString("msg.common.FAILURE"));
			return;
		}
					
		// This test comes before the controller, login and server tests, so an
		// IllegalArgumentException root cause wins even when e itself is one of those types.
		if (cause != null && cause instanceof IllegalArgumentException) {
			displaySimple(cause.getMessage(), Context.getLocalizer().getString("msg.common.FAILURE"));
			return;
		}
		
		if (e instanceof ControllerNackException) {
			display((ControllerNackException) e);
			return;
		}
		if (cause != null) {
			if (cause instanceof ControllerNackException) {
				display((ControllerNackException) cause);
				return;
			}
		}
		
		if (e instanceof LoginException) {
				displayRC(((LoginException) e).getRc(), e.getClass().getSimpleName());
				return;
		}		
		if (cause != null && cause instanceof LoginException) {
			displayRC(((LoginException) cause).getRc(), cause.getClass().getSimpleName());
			return;
		}			
		if (e instanceof ServerException) {
			displayRC(((ServerException) e).getRc(), e.getClass().getSimpleName());
			return;
		}		
		if (cause != null && cause instanceof ServerException) {
			displayRC(((ServerException) cause).getRc(), cause.getClass().getSimpleName());
			return;
		}		
		if (cause != null && cause instanceof ReportException) {
				display((ReportException) cause);
				return;
		}		
		// The title comes from code 1105, but the body is always the outer exception's message,
		// even when the match came from the root cause.
		if (e instanceof NoObjectException || (cause != null && cause instanceof NoObjectException)) {
				displaySimple(e.getMessage(), Context.getLocalizer().getRC(1105));
				return;
		}
		
		// Server connection failures are tested before controller ones. Both helpers show their
		// own dialog and return true, which ends the dispatch.
		if (checkServerNetworkFailure(e))
			return;

		if (checkControllerNetworkFailure(e))
			return;
		
		// Any remaining root cause from a java.net class counts as a server connection failure
		// (code 1102), titled with the cause's class name.
		if (cause != null && cause.getClass().getName().startsWith("java.net")) {
			displayRC(1102, cause.getClass().getName());
			return;
		}
		
		displayError(e);
	}
	
	// ===========================================================
	
	public static void displaySimple(Exception e) {
		
		// Uses the direct cause's message when there is one, not the root cause's, and titles the
		// dialog with the outer exception's simple class name.
		Throwable cause = e.getCause();
		displaySimple(cause != null ? cause.getMessage() : e.getMessage(), e.getClass().getSimpleName());
	}
		
	// ===========================================================
	
	public static void displayRC(int rc, String title) {
		displaySimple(Context.getLocalizer().getRC(rc), title);
	}
	
	// ===========================================================
	
	public static void displayRC(String message, int rc) {
		displaySimple(message, Context.getLocalizer().getRC(rc));
	}
	
	public static void displaySimple(String message, String title) {
		OptionPane.showMessageDialog(Context.getMainWindow(), message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	// ===========================================================
	// Private Methods
	// ===========================================================
	
	private static void displayError(Exception e) {
		Localizer i18n = Context.getLocalizer();
		// When no localizer is available, a plain error pane with the untranslated title "Error"
		// is shown instead.
		if (i18n == null) {
			ErrorInfo error = new ErrorInfo("Error", e.getMessage(), null, null, 
					e, Level.SEVERE, null);
			JXErrorPane.showDialog(Context.getMainWindow(), error);
		}else {
			String message = i18n.getString("msg.common.FATAL");
			String what = e.getMessage();
			Throwable cause = e.getCause();
			if (cause != null)
				what = cause.getLocalizedMessage();
			// The ${what} placeholder in the localized fatal template is replaced by the cause's
			// localized message, or by the exception's message when there is no cause. If both are
			// null, "Null pointer" is inserted.
			message = StringUtils.replace(message, "${what}", what == null ? "Null pointer" : what);
			String title = i18n.getString("msg.common.EX");
			showErrorPane(title, message, e);
		}
	}

	private static void showErrorPane(String title, String message,
			final Exception exception) {

		// The exception is logged only at trace level before the pane is shown.
		Logger.getLogger(ExceptionRenderer.class).trace("Application exception occurred: " + message, exception);

		ErrorInfo error = new ErrorInfo(title, message, null, null, 
					exception, Level.SEVERE, null);
		final JXErrorPane pane = new JXErrorPane();
		pane.setErrorInfo(error);
		// The reporter disables the pane's "report-action" before handing the exception to
		// CallSupportAction, so the same dialog cannot send its report twice.
		pane.setErrorReporter(new ErrorReporter() {

			@Override
			public void reportError(ErrorInfo info) throws NullPointerException {
				AbstractAction action = (AbstractAction) pane.getActionMap().get("report-action");
				action.setEnabled(false);
				CallSupportAction.reportError(exception);
			}
		});
		JXErrorPane.showDialog(Context.getMainWindow(), pane);
	}
	
	// ===========================================================
	
	private static boolean checkControllerNetworkFailure(Exception e) {
		
		// A NoTargetException maps to code 1101 and a TargetNetworkException to code 1107, whether
		// it is the exception itself or its direct cause. The title is always the outer
		// exception's class name.
		Throwable cause = e.getCause();
		String eClass = e.getClass().getName();
		
		if (e instanceof NoTargetException) {
			displayRC(1101, eClass);
			return true;
		}
		
		if (e instanceof TargetNetworkException) {
			displayRC(1107, eClass);
			return true;
		}
		
		if (cause != null && cause instanceof DreamException) {
			
			if (cause instanceof NoTargetException) {
				displayRC(1101, eClass);
				return true;
			}
			
			if (cause instanceof TargetNetworkException) {
				displayRC(1107, eClass);
				return true;
			}
			
			// When the direct cause is some other DreamException, a message naming
			// NoTargetException's class still maps to code 1101.
			if ((e.getMessage() != null) && 
				(e.getMessage().contains(NoTargetException.class.getName()))) {
				displayRC(1101, eClass); 
				return true; 
			}
		}
		
		return false;
	}
	
	// ===========================================================
	
	private static boolean checkServerNetworkFailure(Exception e) {
		
		Throwable cause = e.getCause();
		// An empty name for a missing cause makes the prefix checks below simply fail, so they
		// need no null checks.
		String causeClass = (cause != null) ? cause.getClass().getName() : "";
		
		String eClass = e.getClass().getName();
		
		if (e instanceof HessianRuntimeException) {
			displayRC(1102, eClass);
			return true;
		}	
			
		// Spring remoting exceptions, and direct causes from java.net, Spring remoting or the
		// Hessian client package, all count as an unreachable server (code 1102).
		if (eClass.startsWith("org.springframework.remoting") ||
			causeClass.startsWith("java.net") || 
			causeClass.startsWith("org.springframework.remoting") ||
			causeClass.startsWith("com.caucho.hessian.client")) {
				displayRC(1102, eClass);
			 	return true;
		}
			
		return false;
	}
}
