package com.quarilix.server.base;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Used by NdServiceQuestion to represent multiple-choice answers.
 */
public class NdServiceQuestionAnswer implements Serializable {
  /** If these types of answers are used, indicate that the answer is unknown. */
  public static final NdServiceQuestionAnswer UNKNOWN = new NdServiceQuestionAnswer(NdStrings.lookup("AnswerUnknown"));

  /** If these types of answers are used, indicate that any answer is unavailable. */
  public static final NdServiceQuestionAnswer UNAVAILABLE = new NdServiceQuestionAnswer(NdStrings.lookup(
      "AnswerUavailable"));

  ////
  // Private Attributes.
  ////
  private transient Object value;  // The real value of the answer object; serialized by writeAnswerValue.

  /**
   * This field goes through the default mechanism; value is transient and is written separately.
   */
  private String valueString;  // The string denoting the value of the answer object.

  /**
   * Executes custom code to populate this instance.
   */
  private void readObject(ObjectInputStream inStream)
      throws IOException, ClassNotFoundException {
    // This must mirror writeObject: default fields first, then the answer value. Changing the
    // order on either side breaks streams written by the other.
    NdDotNETLib.defaultReadObjectHelper(inStream, this);
    value = readAnswerValue(inStream);
  }

  /**
   * Executes custom code in order to serialize this instance's data.
   */
  private void writeObject(ObjectOutputStream outStream) throws IOException {
    NdDotNETLib.defaultWriteObjectHelper(outStream, this);
    writeAnswerValue(outStream, value);
  }

  /**
   * Reads the answer value from the input stream.
   */
  protected Object readAnswerValue(ObjectInputStream inStream) throws IOException, ClassNotFoundException {
    // A subclass that overrides this must read exactly what its writeAnswerValue wrote, in the
    // same order.
    return NdDotNETLib.readObjectHelper(inStream);
  }

  /**
   * Writes the answer value to the output stream.
   */
  protected void writeAnswerValue(ObjectOutputStream outStream, Object answerValue) throws IOException {
    NdDotNETLib.writeObjectHelper(outStream, answerValue);
  }

  /**
   * Constructs an instance of this class whose value is the instance itself.
   *
   * @param valueString This is the string that describes the value of this answer.
   */
  private NdServiceQuestionAnswer(String valueString) {
    // The UNKNOWN and UNAVAILABLE sentinels hold themselves as their value, so getValue on them
    // returns the answer object itself.
    value = this;

    this.valueString = valueString;
  }

  /**
   * Constructs an instance of this class.
   *
   * @param value This is the real underlying value of the answer; can be null.
   * @param valueString This is the string that describes the value of this answer.
   */
  public NdServiceQuestionAnswer(Object value, String valueString) {
    // value may be null. valueString is what getAuxiliaryValueStrings shows for this answer.
    this.value = value;
    this.valueString = valueString;
  }

  /**
   * Returns the Java Object that's contained in this answer; can be null.
   */
  public Object getValue() {
    return value;
  }

  /**
   * Returns the string value associated with this answer.
   */
  public String getValueString() {
    return valueString;
  }
}
