/*
 * Gives COM callers a view of a Java questions event. Getters forward to the wrapped
 * NdServiceQuestionsEvent. Ids and questions are wrapped again through the factory, with each
 * question becoming an NdComServiceQuestion. The processed status is read and written on the Java
 * event itself.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionId;
import com.ms.com._Guid;

public class NdComServiceQuestionsEvent extends NdComEventObject
{
	public static final _Guid clsid = new _Guid("{EEBA2445-C36F-4da3-9B65-23A4636A5F0E}");

	NdServiceQuestionsEvent getServiceQuestionsEvent()
	{
		return (NdServiceQuestionsEvent)super.getJavaImplementation();
	}
	
	/**
	 * CONTINUE and STOP return the Java constants unchanged, so COM callers can compare or pass
	 * them without hard-coding numbers.
	 */
	public final int getCONTINUE()
	{
		return NdServiceQuestionsEvent.CONTINUE;
	}
	
	public final int getSTOP()
	{
		return NdServiceQuestionsEvent.STOP;
	}
	
	public NdServiceId getServiceId()
	{
		return (NdServiceId)getComWrapperFactory().wrapAs(
			getServiceQuestionsEvent().getServiceId(), NdServiceId.class);
	}
	
	public NdServiceSessionId getServiceSessionId()
	{
		return (NdServiceSessionId) getComWrapperFactory().wrapAs(
			getServiceQuestionsEvent().getServiceSessionId(), NdServiceSessionId.class);
	}
	
	public String getClientContextId()
	{
		return getServiceQuestionsEvent().getClientContextId();
	}
	
	public String getPrompt()
	{
		return getServiceQuestionsEvent().getPrompt();
	}
	
	public NdComServiceQuestion[] getQuestions()
	{
		// A null array from the Java event would throw at the length read.
		NdServiceQuestion[]	questions = getServiceQuestionsEvent().getQuestions();
		int					size = questions.length;
		// The result has the same length and order as the Java array, and an empty array gives an
		// empty result.
		NdComServiceQuestion[] comQuestions = new NdComServiceQuestion[size];
		
		for(int i = 0; i < size; i++)
		{
			// Each element is wrapped separately, and the factory must return NdComServiceQuestion
			// for NdServiceQuestion or this cast throws.
			comQuestions[i] = 
				(NdComServiceQuestion)getComWrapperFactory().wrapAs(questions[i], NdServiceQuestion.class);
		}

		return comQuestions;
	}
	
	public int getProcessedStatus()
	{
		return getServiceQuestionsEvent().getProcessedStatus();
	}
	
	public void setProcessedStatus(int processedStatus)
	{
		// The status is written to the Java event, not kept in this wrapper, so any other wrapper
		// of the same event reads the new value.
		getServiceQuestionsEvent().setProcessedStatus(processedStatus);
	}
}
