package com.evreto.dream.console;

/**
 * Application state.
 */
public enum AppState {
	/**
	 * Application is on and active.
	 */
	IDLE,
	/**
	 * Application is initializing.
	 */
	INITIALIZING,
	/**
	 * Application is on and busy.
	 */
	ACTIVE,
	/**
	 * Application is in low power state.
	 */
	HIBERNATED,
	/**
	 * Application is in hibernation.
	 */
	SLEEPING,
	/**
	 * Application is in the process of waking up.
	 */
	WAKING;
	
	/**
	 * True only for SLEEPING and HIBERNATED. WAKING, INITIALIZING, IDLE and ACTIVE are never
	 * wakeable.
	 */
	public boolean isWakeable() {
		return this.equals(SLEEPING) || this.equals(HIBERNATED);
	}
	
	public boolean isIdle() {
		return this.equals(IDLE);
	}
	
	public boolean isActive() {
		return this.equals(ACTIVE);
	}
	
	public boolean isHibernated() {
		return this.equals(HIBERNATED);
	}
	
	public boolean isSleeping() {
		return this.equals(SLEEPING);
	}
	
	public boolean isWaking() {
		return this.equals(WAKING);
	}
	
	public boolean isInitializing() {
		return this.equals(INITIALIZING);
	}
}
