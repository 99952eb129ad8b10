/*
 * A serializable web-side snapshot of one user, first filled from a core User by the constructor
 * and then extended by callers. Those callers add target and project bindings, runtime status and
 * counters, and request-type intervals through setters and the add methods. For each target whose
 * device type is Dream, addTarget also appends one entry to each of five per-site permission
 * lists, all labelled the same way. Equality and hashing depend on the id alone.
 */
package com.evreto.server.web.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evreto.commons.types.ApiMode;
import com.evreto.commons.utils.Password;
import com.evreto.commons.utils.Utils;
import com.evreto.server.core.Project;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class UserEntry implements Serializable {

	/**
	 * The id starts as "" and setId turns null into "", so it is never null and equals and
	 * hashCode can dereference it without a check.
	 */
	private String id = "";
	private String impersonator;
	private String userName;
	private String password;
	private String locale;
	private String affiliate = "";
	private String email;
	private String phone;
	private String about;
	private String role;
	private String access;
	/**
	 * Every list is created up front so the add methods never meet null. The getters return these
	 * live lists, so a caller's edits change this entry.
	 */
	private List<Binding> targets = Lists.newArrayList();
	private List<Binding> projects = Lists.newArrayList();
	private List<LinePermission> lines = Lists.newArrayList();
	private List<CentralFertSitePermission> centralFertSites = Lists.newArrayList();
	private List<CentralFilterSitePermission> centralFilterSites = Lists.newArrayList();
	private List<WaterSourcePermission> waterSources = Lists.newArrayList();
	private List<FreeWaterMeterPermission> freeWaterMeters = Lists.newArrayList();
	/**
	 * setTags keeps the caller's map reference, so later changes to that map show up here.
	 */
	private Map<String, String> tags = Maps.newHashMap();
	private List<RequestTypeInterval> requestTypeIntervals = Lists.newArrayList();
	private String loginTime;
	private String lastTime;
	private String status;
	private String pushMode;
	private String apiActive;
	/**
	 * These counts are set only through their setters and are not derived from any list in this
	 * class.
	 */
	private int tokensSize;
	private int subscribedEventsSize;
	private int subscribedTargetsSize;
	private boolean appList;
	private boolean appPush;
	private boolean overloaded;
	private boolean online;
	private boolean builtin;
	private boolean apiProxification;
	private boolean apiReadOnly;
	private boolean impersonateable;
	private boolean editable;
	private boolean removable;
	private boolean moveable;
	private boolean root;

	public UserEntry() {
	}

	/**
	 * Copies scalar fields from the User and stores role and locale via toString and access via
	 * the enum name. It folds the two API booleans into one ApiMode string. Locale, role and
	 * access type are dereferenced, so they must be non-null. Targets, projects, status and the UI
	 * flags stay at their defaults until callers set them.
	 */
	public UserEntry(User user) {
		setId(user.getId());
		setUserName(user.getUsername());
		setPassword(Password.deobfuscate(user.getPassword()));
		setLocale(user.getLocale().toString());
		setEmail(user.getEmail());
		setPhone(user.getPhone());
		setAbout(user.getAbout());
		setRole(user.getRole().toString());
		setBuiltin(user.isBuiltin());
		setApiProxification(user.isApiProxification());
		setApiReadOnly(user.isApiReadOnly());
		setApiActive(ApiMode.fromBooleans(user.isApiActive(), user.isApiReadActive()).toString());
		setAccess(user.getAccessType().name());
		setTags(user.getTags());
		setAppList(user.isAppListRestricted());
		setAppPush(user.isAppPushRestricted());
	}

	/**
	 * Only the id is compared, so two entries with the same id are equal even if every other field
	 * differs. All entries whose id was never set share "" and compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) return false;
		if (!(o instanceof UserEntry)) return false;
		UserEntry another = (UserEntry) o;
		return this.id.equals(another.id);
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public boolean isBuiltin() {
		return builtin;
	}

	public void setBuiltin(boolean builtin) {
		this.builtin = builtin;
	}

	public boolean isApiProxification() {
		return apiProxification;
	}

	public void setApiProxification(boolean apiProxification) {
		this.apiProxification = apiProxification;
	}

	public boolean isApiReadOnly() {
		return apiReadOnly;
	}

	public void setApiReadOnly(boolean apiReadOnly) {
		this.apiReadOnly = apiReadOnly;
	}

	public String getApiActive() {
		return apiActive;
	}

	public void setApiActive(String apiActive) {
		this.apiActive = apiActive;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public List<Binding> getTargets() {
		return targets;
	}

	/**
	 * Despite its name, the method joins each binding's string form with "<br>". Two bindings A
	 * and B give "A<br>B", and an empty list gives a fixed message instead.
	 */
	public String getTargetsCsv() {
		if (targets.isEmpty()) return "No access to targets";
		return StringUtils.collectionToDelimitedString(targets, "<br>");
	}

	/**
	 * A null target is ignored. The label is the serial plus the target name, falling back to the
	 * device type name when the name has no text. Serial "123" with name "North" gives "123 -
	 * North", which is then cut to at most 30 characters by Utils.abbreviate. The user is only
	 * read in the Dream branch.
	 */
	public void addTarget(Target target, User user) {
		if (target == null) return;
		String name = StringUtils.hasText(target.getName()) ? target.getName() : target.getDeviceType().name();
		name = String.format("%s - %s", target.getSerial(), name);
		name = Utils.abbreviate(name, 30);
		targets.add(new Binding(name, target.getId(), true));
		// Only Dream devices get permission entries, so the five permission lists line up with
		// each other and with the Dream targets, not with the full targets list. Each entry is
		// keyed by serial and reuses the abbreviated label.
		if (target.getDeviceType().isDream()) {
			String expression = user.getLines(target.getSerial());
			// A null or blank expression from the user becomes "", so permission objects never
			// hold null. The same rule repeats for each of the four site kinds below.
			expression = StringUtils.hasText(expression) ? expression : "";
			this.lines.add(new LinePermission(target.getSerial(), name, expression));
			expression = user.getCentralFertSites(target.getSerial());
			expression = StringUtils.hasText(expression) ? expression : "";
			this.centralFertSites.add(new CentralFertSitePermission(target.getSerial(), name, expression));
			expression = user.getCentralFilterSites(target.getSerial());
			expression = StringUtils.hasText(expression) ? expression : "";
			this.centralFilterSites.add(new CentralFilterSitePermission(target.getSerial(), name, expression));
			expression = user.getWaterSources(target.getSerial());
			expression = StringUtils.hasText(expression) ? expression : "";
			this.waterSources.add(new WaterSourcePermission(target.getSerial(), name, expression));
			expression = user.getFreeWaterMeters(target.getSerial());
			expression = StringUtils.hasText(expression) ? expression : "";
			this.freeWaterMeters.add(new FreeWaterMeterPermission(target.getSerial(), name, expression));
		}
	}

	public List<LinePermission> getLines() {
		return lines;
	}

	public List<CentralFertSitePermission> getCentralFertSites() {
		return centralFertSites;
	}

	public List<CentralFilterSitePermission> getCentralFilterSites() {
		return centralFilterSites;
	}

	public List<WaterSourcePermission> getWaterSources() {
		return waterSources;
	}

	public List<FreeWaterMeterPermission> getFreeWaterMeters() {
		return freeWaterMeters;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public List<Binding> getProjects() {
		return projects;
	}

	/**
	 * A null project is skipped, and the name is cut to 25 characters, shorter than the 30 used
	 * for target labels.
	 */
	public void addProject(Project project) {
		if (project == null) return;
		String name = Utils.abbreviate(project.getName(), 25);
		projects.add(new Binding(name, project.getId(), true));
	}

	/**
	 * Null elements are skipped by addProject, but a null collection throws when iterated.
	 */
	public void addProjects(Collection<Project> projects) {
		for (Project project : projects) {
			addProject(project);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id != null ? id : "";
	}

	public String getAffiliate() {
		return affiliate;
	}

	public void setAffiliate(String affiliate) {
		this.affiliate = affiliate;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public boolean isImpersonateable() {
		return impersonateable;
	}

	public void setImpersonateable(boolean impersonateable) {
		this.impersonateable = impersonateable;
	}

	public void setImpersonator(String aid) {
		impersonator = aid;
	}

	public String getImpersonator() {
		return impersonator;
	}

	public boolean isMoveable() {
		return moveable;
	}

	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public Map<String, String> getTags() {
		return tags;
	}

	public void setTags(Map<String, String> tags) {
		this.tags = tags;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public boolean isOverloaded() {
		return overloaded;
	}

	public void setOverloaded(boolean overloaded) {
		this.overloaded = overloaded;
	}

	public String getPushMode() {
		return pushMode;
	}

	public void setPushMode(String pushMode) {
		this.pushMode = pushMode;
	}

	public int getTokensSize() {
		return tokensSize;
	}

	public void setTokensSize(int tokensSize) {
		this.tokensSize = tokensSize;
	}

	public int getSubscribedEventsSize() {
		return subscribedEventsSize;
	}

	public void setSubscribedEventsSize(int subscribedEventsSize) {
		this.subscribedEventsSize = subscribedEventsSize;
	}

	public int getSubscribedTargetsSize() {
		return subscribedTargetsSize;
	}

	public void setSubscribedTargetsSize(int subscribedTargetsSize) {
		this.subscribedTargetsSize = subscribedTargetsSize;
	}

	public boolean isAppList() {
		return appList;
	}

	public void setAppList(boolean appList) {
		this.appList = appList;
	}

	public boolean isAppPush() {
		return appPush;
	}

	public void setAppPush(boolean appPush) {
		this.appPush = appPush;
	}

	/**
	 * Each call appends a new interval rather than replacing one, so repeated calls with the same
	 * name leave duplicates in the list.
	 */
	public void setRequestTypeInterval(String name, String description, long interval) {
		requestTypeIntervals.add(new RequestTypeInterval(name, description, interval));
	}

	public List<RequestTypeInterval> getRequestTypeIntervals() {
		return requestTypeIntervals;
	}

}
