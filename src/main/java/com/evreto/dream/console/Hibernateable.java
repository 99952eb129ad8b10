package com.evreto.dream.console;

/**
 * Does this class support having a hibernation cycle (restrict server communication) to spare system resources?
 *
 */
public interface Hibernateable {
	/**
	 * Sets the last activity date to now.
	 */
	void setLastActivityTime();
	/**
	 * Check if time since last activity has crossed a threshold and if so begin hibernation or sleep.
	 */
	void checkLastActivityTime();
    /**
     * Hibernate the application; restrict server communications but keep some live feed from server.
     */
    void hibernate();
    
    /**
     * Put the application to sleep.
     */
    void sleep();
}
