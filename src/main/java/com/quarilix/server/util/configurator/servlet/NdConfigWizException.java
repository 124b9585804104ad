/*
 * Reports configuration wizard failures as a wrapped exception carrying three things: a numeric
 * type code that selects a localized message, optional detail text, and a recovery code. Every
 * constructor chains down to the four-argument one. Recovery defaults to RECOVER_SERVER, and
 * detail defaults to null. getNonWrappedParent walks a chain of wrapped exceptions down to the
 * first cause that is not wrapped.
 */
package com.quarilix.server.util.configurator.servlet;

import com.quarilix.util.NdWrappedException;

/** Provides a subclass of <b>NdWrappedException</b> specific to
  * errors that could occur in the setup of an AdvisorRuleServer.
  */
public class NdConfigWizException extends NdWrappedException

{
	/**
	 * Type codes 0 to 12 each have their own case in typeMessage; a new code needs a case there,
	 * or it gets the unknown-error text.
	 */
	public static final int NAME_EXISTS = 0;
	public static final int MISSING_ITEMS = 1;
	public static final int NO_SERVICE_SELECTED = 2;
	public static final int WRONG_PAGE = 3;
	public static final int NO_FILENAME = 4;
	public static final int FILE_PERMISSION_ERROR = 5;
	public static final int FILE_LOAD_ERROR = 6;
	public static final int FILE_IN_USE = 7;
	public static final int INCORRECT_ENTITIES = 8;
	public static final int INCOMPLETE_ENTITIES = 9;
	public static final int NOT_BASIC_DEPLOYMENT = 10;
	public static final int FILE_WRITE_ERROR = 11;
	public static final int EVENT_ENABLER_ERROR = 12;
	
	/**
	 * Recovery codes are numbered separately from type codes, so the value 0 means NAME_EXISTS as
	 * a type and RECOVER_SERVER as a recovery.
	 */
	public static final int RECOVER_SERVER = 0;
	public static final int RECOVER_FILE_ENTRY = 1;
	public static final int RECOVER_SERVICE = 2;
	
	
	private int type;
	private String detail;
	private int recovery;
	
	
	public NdConfigWizException( int msgType )
	{
		// The cast picks the (int, Throwable) overload, because a bare null would match both the
		// String and the Throwable constructors and fail to compile.
		this( msgType, (Throwable) null );
	}
	
	public NdConfigWizException( int msgType, String msgDetail )
	{
		this( msgType, msgDetail, null );
	}
	
	public NdConfigWizException( Throwable src )
	{
		// 99 matches no type constant, so typeMessage yields the "UnknownError" text.
		this( 99, null, src );
	}
	
	public NdConfigWizException( int msgType, int recoveryType, Throwable src )
	{
		this( msgType, null, recoveryType, src );
	}
	
	public NdConfigWizException( int msgType, Throwable src )
	{
		this( msgType, null, src );
	}
	
	public NdConfigWizException( int msgType, String msgDetail, Throwable src )
	{
		// Callers that give no recovery code get RECOVER_SERVER.
		this( msgType, msgDetail, RECOVER_SERVER, src );
	}
	
	public NdConfigWizException( int msgType, String msgDetail, int recoveryType )
	{
		this( msgType, msgDetail, recoveryType, null );
	}
	
	public NdConfigWizException( int msgType, String msgDetail, int recoveryType, Throwable src )
	{
		// The message is fixed from the type at construction, so a later setType changes getType
		// but not getMessage.
		super( typeMessage( msgType ), src );
		type = msgType;
		detail = msgDetail;
		recovery = recoveryType;
	}
	
	/**
	 * Must be static because it is called inside the super(...) argument list, where instance
	 * methods cannot be used.
	 */
	private static String typeMessage( int msgType )
	{
		String msgString;
		
		switch ( msgType )
		{
			case NdConfigWizException.NAME_EXISTS:
				msgString = NdStrings.get("NameExistsError");
				break;
			case NdConfigWizException.MISSING_ITEMS:
				msgString = NdStrings.get("MissingItemsError");
				break;
			case NdConfigWizException.NO_SERVICE_SELECTED:
				msgString = NdStrings.get("NoServiceSelectedError");
				break;
			case NdConfigWizException.WRONG_PAGE:
				msgString = NdStrings.get("WrongPageError");
				break;
			case NdConfigWizException.NO_FILENAME:
				msgString = NdStrings.get("NoFilenameError");
				break;
			case NdConfigWizException.FILE_PERMISSION_ERROR:
				msgString = NdStrings.get("FilePermissionError");
				break;
			case NdConfigWizException.FILE_LOAD_ERROR:
				msgString = NdStrings.get("FileLoadError");
				break;
			case NdConfigWizException.FILE_IN_USE:
				msgString = NdStrings.get("FileInUseError");
				break;
			case NdConfigWizException.INCORRECT_ENTITIES:
				msgString = NdStrings.get("IncorrectEntitiesError");
				break;
			case NdConfigWizException.INCOMPLETE_ENTITIES:
				msgString = NdStrings.get("IncompleteEntitiesError");
				break;
			case NdConfigWizException.NOT_BASIC_DEPLOYMENT:
				msgString = NdStrings.get("NotBasiDeploymentError");
				break;
			case NdConfigWizException.FILE_WRITE_ERROR:
				msgString = NdStrings.get("FileWriteError");
				break;
			case NdConfigWizException.EVENT_ENABLER_ERROR:
				msgString = NdStrings.get("EventEnablerError");
				break;				
				
			default:
				msgString = NdStrings.get("UnknownError");
				break;
		}
		return msgString;
	}

// Accessors

	public int getType()

	{
		return type;
	}
	
	public void setType( int type )
	
	{
		this.type = type;
	}
	
	public int getRecovery()
	
	{
		return recovery;
	}

	/**
	 * Builds the class name, then ":\n" plus the message if there is one, then "\n" plus the
	 * detail if there is one. For example, FILE_LOAD_ERROR with detail "a.ser" gives the class
	 * name, the FileLoadError text and "a.ser" on three lines.
	 */
	public String toString()

	{
		String msg = getClass().getName();
		String failureMsg = getMessage();

		if ( failureMsg != null )
		{
			msg += ":\n"+failureMsg;
		}
		if ( detail != null )
		{
			msg += "\n"+detail;
		}

		return msg;
	}
	
/**
 * Return the first non-NdWrappedException in an exception chain
 */
	public static Throwable getNonWrappedParent( Throwable r )
	{
		Throwable non = null;
		if (r instanceof NdWrappedException)
		{
			non = getNonWrappedParent( ((NdWrappedException)r).getSourceThrowable() );
		}
		else
		{
			non = r;
		}
		return non;
	}
}
