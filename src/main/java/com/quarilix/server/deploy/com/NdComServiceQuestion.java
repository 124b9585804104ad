/*
 * Gives COM callers a view of a Java service question. getAnswer and setAnswer convert between COM
 * Variants and the stored answer. An answer that is one of the NdServiceQuestionAnswer marker
 * objects is stored as itself; anything else is stored as the Variant it arrived in. getAnswer
 * relies on that rule when it casts.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceQuestionAnswer;
import com.ms.com.Variant;
import com.ms.com._Guid;

public class NdComServiceQuestion extends NdComJavaObject
{
	public static final _Guid clsid = new _Guid("{03A0651E-DB3B-461b-8598-FCB12824F454}");

	NdServiceQuestion getServiceQuestion()
	{
		return (NdServiceQuestion)super.getJavaImplementation();
	}
	
	/**
	 * Returns the shared marker object itself. When a COM caller passes it back inside a dispatch
	 * or IUnknown variant, setAnswer recognises it and stores the marker.
	 */
	public final Object getUNKNOWN()
	{
		return NdServiceQuestionAnswer.UNKNOWN;
	}
	
	public final Object getUNAVAILABLE()
	{
		return NdServiceQuestionAnswer.UNAVAILABLE;
	}
	
	public NdComJavaObject getDescriptor()
	{
		// Wraps the descriptor with wrap rather than wrapAs, so the factory chooses the wrapper
		// type from the object itself.
		return
			(NdComJavaObject) getComWrapperFactory().wrap(
				getServiceQuestion().getDescriptor());
	}	
	
	public Variant getAnswer()
	{
		Object	answer	= getServiceQuestion().getAnswer();
		Variant variant	= null;
		
		// No answer yet comes back as an empty Variant rather than null.
		if(answer == null)
		{
			variant = new Variant();
		}
		else if(answer instanceof NdServiceQuestionAnswer)
		{
			// 9 is the dispatch variant type
			variant = new Variant(9, answer);
		}
		else
		{
			// Any other stored answer must be a Variant, which setAnswer guarantees by storing
			// either a marker or the Variant it was given. Anything else makes this cast throw.
			variant = (Variant) answer;
		}
		
		return variant;
	}

	public void setAnswer(Variant answerVariant)
	{
		// Throws NullPointerException if the COM caller passes no Variant.
		short	vt		= answerVariant.getvt();
		Object	answer	= null;
		
		// Arrays are never unwrapped; otherwise only the base type (low 12 bits) counts
		if((vt & 0x2000) != 0x2000)
		{
			// Only the base type is used, so flag bits above the low 12 bits are ignored. For
			// example, vt 0x4009 masks to 9 and takes the dispatch branch.
			switch((short) (vt & 0xfff))
			{
				case 9:
					answer	= answerVariant.toDispatch();
					break;
					
				// 13 is the standard IUnknown variant type.
				case 13:
					answer	= answerVariant.toObject();
					break;
				
				// Any other base type leaves answer null, so the whole Variant is stored below.
				default:
					break;
			}
		}
		
		// Only marker objects are unwrapped. Any other object pulled from a dispatch or IUnknown
		// variant is discarded and the original Variant is stored, which keeps the cast in
		// getAnswer valid.
		if(answer instanceof NdServiceQuestionAnswer)
		{
			getServiceQuestion().setAnswer(answer);
		}
		else
		{
			getServiceQuestion().setAnswer(answerVariant);
		}
	}
	
	public void setAnswerUNKNOWN()
	{
		getServiceQuestion().setAnswerUNKNOWN();
	}
	
	public void setAnswerUNAVAILABLE()
	{
		getServiceQuestion().setAnswerUNAVAILABLE();
	}
	
	public void setAnswerToAuxiliaryValue(int answer)
	{
		getServiceQuestion().setAnswerToAuxiliaryValue(answer);
	}
	
	public boolean isAnswered()
	{
		return getServiceQuestion().isAnswered();
	}

	public String[]	getAuxiliaryValueStrings()
	{
		return getServiceQuestion().getAuxiliaryValueStrings();
	}
}
