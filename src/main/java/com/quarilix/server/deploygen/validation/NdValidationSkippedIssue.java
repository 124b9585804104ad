package com.quarilix.server.deploygen.validation;

import com.quarilix.server.deploygen.definitions.NdConfigDefinition;

/**
 * This class represents validation steps that were skipped when loading /
 * initializing entities.
 */
public class NdValidationSkippedIssue extends NdDeploymentValidationIssue
{

  /**
   * Step codes: 1 is property validation, 2 is remote debugging filtering, 3 is config validation.
   */
  private final int _validationStep;
  /**
   * Null unless the issue is for a skipped property.
   */
  private final String _propertyName;

  /**
   * The property name is null here, so step 1 messages built from this constructor carry no
   * property.
   */
  public NdValidationSkippedIssue(NdConfigDefinition source, int validationStep)
  {
    this(source, validationStep, null);
  }

  public NdValidationSkippedIssue(NdConfigDefinition source, String propertyName)
  {
    // Step 1: property validation
    this(source, STEP_PROPERTY, propertyName);
  }

  /**
   * No check is made on the step value. Unknown values still build an issue.
   */
  public NdValidationSkippedIssue(NdConfigDefinition source, int validationStep, String propertyName)
  {
    super(source);
    _propertyName = propertyName;
    _validationStep = validationStep;
  }

  /**
   * Creates an issue for skipped config validation.
   * @see NdValidationSkippedIssue#NdValidationSkippedIssue(com.quarilix.server.deploygen.definitions.NdConfigDefinition, int)
   * @param source
   */
  public NdValidationSkippedIssue(NdConfigDefinition source)
  {
    // This is the same as calling the two-argument constructor with step 3.
    super(source);
    // Step 3: config validation
    _validationStep = STEP_CONFIG;
    _propertyName = null;
  }

  /**
   * Get the validation step
   */
  public int getValidationStep()
  {
    return _validationStep;
  }

  /**
   * Get the name of the property that had validation skipped.
   */
  public String getPropertyName()
  {
    return _propertyName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMessage()
  {
    // Each case must match a step code set by a constructor. Step 2 can only come from the int
    // constructors.
    switch (_validationStep)
    {
      // property validation skipped
      case STEP_PROPERTY:
        return NdStrings.formatMessage(
                "SkippedPropertyValidation",
                _toString(getSource()),
                _propertyName);
      // remote debugging filtering skipped
      case STEP_REMOTE_DEBUGGING_FILTERING:
        return NdStrings.formatMessage(
                "SkippedRemoteDebuggingFiltering",
                _toString(getSource()));
      // config validation skipped
      case STEP_CONFIG:
        return NdStrings.formatMessage("SkippedConfigValidation",
                _toString(getSource()));
    }
    // Any step other than 1, 2 or 3 falls back to toString().
    return toString();
  }
}
