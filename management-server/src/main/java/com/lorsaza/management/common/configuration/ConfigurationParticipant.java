package com.lorsaza.management.common.configuration;

/**
 * A part of the agent that takes its settings from the configuration. The agent validates the
 * whole configuration with every participant before it applies it to any of them.
 */
public interface ConfigurationParticipant
{
	ValidationResult validateConfiguration(CompleteConfiguration configuration, boolean isBoot);

	void applyConfiguration(CompleteConfiguration configuration, boolean isBoot);

	/** Adds the participant's sections with their current values. */
	void getConfiguration(CompleteConfiguration configuration);

	/** Adds the participant's sections and keys. */
	void getConfigurationKeys(CompleteConfiguration configuration);
}
