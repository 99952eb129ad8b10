/*
 * Lists user roles and answers permission questions by switching on the constant, so a new
 * constant gets false from every can... method until it is added to that method's cases. canEdit
 * and canOperate accept the same seven roles, and canConfigure accepts the same roles minus
 * OPERATOR. NONE, VIEWER and BILLING pass none of these three.
 */
package com.evreto.server.core;

public enum Role {

	NONE,
	ADMIN,
	DEVELOPER,
	AFFILIATE,
	MANAGER,
	SUPERVISOR,
	OPERATOR,
	VIEWER,
	PROXY,
	BILLING;

	public boolean canEdit() {
		switch (this) {
			case ADMIN:
			case AFFILIATE:
			case MANAGER:
			case SUPERVISOR:
			case DEVELOPER:
			case OPERATOR:
			case PROXY:
				return true;
			default:
				return false;
		}
	}

	public boolean canConfigure() {
		switch (this) {
			case ADMIN:
			case AFFILIATE:
			case MANAGER:
			case SUPERVISOR:
			case DEVELOPER:
			case PROXY:
				return true;
			default:
				return false;
		}
	}
	
	public boolean canOperate() {
		switch (this) {
			case ADMIN:
			case AFFILIATE:
			case MANAGER:
			case SUPERVISOR:
			case DEVELOPER:
			case OPERATOR:
			case PROXY:
				return true;
			default:
				return false;
		}
	}
	
	
	/**
	 * Only MANAGER, SUPERVISOR and OPERATOR qualify; canRelocate accepts these three plus VIEWER.
	 */
	public boolean canGrantProxifying() {
		switch (this) {
			case MANAGER:
			case SUPERVISOR:
			case OPERATOR:
				return true;
			default:
				return false;
		}
	}

	public boolean canAdminister() {
		switch (this) {
			case ADMIN:
			case AFFILIATE:
				return true;
			default:
				return false;
		}
	}
	
	public boolean canRelocate() {
		switch (this) {
			case MANAGER:
			case SUPERVISOR:
			case OPERATOR:
			case VIEWER:
				return true;
			default:
				return false;
		}
	}	
	
	
	public boolean hasTargetsLimit() {
		switch (this) {
			case AFFILIATE:
				return true;
			default:
				return false;
		}
	}
	
	public boolean isAdmin() { return equals(ADMIN); }
	
	public boolean isAffiliate() { return equals(AFFILIATE); }
	
	public boolean isSupervisor() { return equals(SUPERVISOR); }
	
	public boolean isDeveloper() { return equals(DEVELOPER); }
	
	public boolean isManager() { return equals(MANAGER); }
	
	public boolean isInternal() { return isAdmin() || isDeveloper(); }
	
	public boolean isOrganizational() { return isAdmin() || isAffiliate(); }
	
	public boolean isProxy() { return equals(PROXY); }
	
	public boolean isBilling() { return equals(BILLING); }
	
	/**
	 * Covers ADMIN, AFFILIATE, SUPERVISOR, PROXY and DEVELOPER but not MANAGER, even though
	 * MANAGER passes canEdit, canConfigure and canOperate.
	 */
	public boolean isPrivileged() { return isOrganizational() || isSupervisor() || isProxy() || isDeveloper(); }
}
