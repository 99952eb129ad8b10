package com.evreto.server.core;

import com.google.common.collect.Maps;
import com.evreto.commons.types.PushMode;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.LocaleUtils;

/**
 * A signed-in user as the server hands it out. The password is kept obfuscated (see
 * Password.obfuscate). Per-target restrictions are expressions keyed by the target serial; a
 * target without one is unrestricted.
 */
public class User implements Serializable {

	/**
	 * Names of the user's preferences, each with the value read when none is stored.
	 */
	public enum PrefNames {
		language("en_US");

		private final String defaultValue;

		PrefNames(String defaultValue) {
			this.defaultValue = defaultValue;
		}
	}

	public enum AccessType {
		FULL,
		READONLY
	}

	private String id;
	private String username;
	private String password;
	private String sid;
	private Role role = Role.NONE;
	private AccessType accessType = AccessType.FULL;
	private String affiliate;
	private String email;
	private String phone;
	private String about;
	private PushMode pushMode = PushMode.NONE;
	private boolean builtin;
	private boolean apiProxification;
	private boolean apiReadOnly;
	private boolean apiActive;
	private boolean apiReadActive;
	private boolean appListRestricted;
	private boolean appPushRestricted;
	private Map<String, String> preferences = Maps.newHashMap();
	private Map<String, String> tags = Maps.newHashMap();
	private DeviceSubscription subscription = new DeviceSubscription();
	private Map<Integer, String> lines = Maps.newHashMap();
	private Map<Integer, String> centralFertSites = Maps.newHashMap();
	private Map<Integer, String> centralFilterSites = Maps.newHashMap();
	private Map<Integer, String> waterSources = Maps.newHashMap();
	private Map<Integer, String> freeWaterMeters = Maps.newHashMap();

	public User(String id, String username, String password, Role role, String affiliate) {
		this.id = id;
		this.username = username;
		this.password = password;
		this.role = role;
		this.affiliate = affiliate;
	}

	@Override
	public String toString() {
		return username;
	}

	public String getString(PrefNames name) {
		String value = preferences.get(name.name());
		return value != null ? value : name.defaultValue;
	}

	public void putPreference(PrefNames name, Object value) {
		preferences.put(name.name(), value != null ? value.toString() : null);
	}

	/**
	 * The locale of the language preference.
	 */
	public Locale getLocale() {
		return LocaleUtils.toLocale(getString(PrefNames.language));
	}

	public String getId() { return id; }

	public String getUsername() { return username; }

	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }

	public String getSid() { return sid; }
	public void setSid(String sid) { this.sid = sid; }

	public Role getRole() { return role; }

	public AccessType getAccessType() { return accessType; }

	public String getAffiliate() { return affiliate; }

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }

	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }

	public String getAbout() { return about; }

	public PushMode getPushMode() { return pushMode; }
	public void setPushMode(PushMode pushMode) { this.pushMode = pushMode; }

	public boolean isBuiltin() { return builtin; }
	public boolean isApiProxification() { return apiProxification; }
	public boolean isApiReadOnly() { return apiReadOnly; }
	public boolean isApiActive() { return apiActive; }
	public boolean isApiReadActive() { return apiReadActive; }
	public boolean isAppListRestricted() { return appListRestricted; }
	public boolean isAppPushRestricted() { return appPushRestricted; }

	public Map<String, String> getTags() { return tags; }

	public DeviceSubscription getSubsription() { return subscription; }

	public String getLines(int serial) { return lines.get(serial); }
	public String getCentralFertSites(int serial) { return centralFertSites.get(serial); }
	public String getCentralFilterSites(int serial) { return centralFilterSites.get(serial); }
	public String getWaterSources(int serial) { return waterSources.get(serial); }
	public String getFreeWaterMeters(int serial) { return freeWaterMeters.get(serial); }
}
