/*
 * Static holder of the console's Application and its Spring ApplicationContext, through which the
 * rest of the console reaches devices, services and user rights. initialize must run first: it
 * stores the application, loads the XML context named by application.getContextResource(), creates
 * the SessionStorage, clears the temp directory and fills the log4j MDC. Most device lookups start
 * from the application's current target and then read the image or device from the
 * DeviceRepository bean. Permission checks combine the user's role with the application's
 * impersonator role. Getters that test for a null context return null or a default after
 * terminate; the rest call the context directly.
 */
package com.evreto.dream.console.context;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.idd.ImageHelper;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.controllers.dream.model.DreamPrefs;
import com.evreto.dream.console.Application;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.client.FirewallState;
import com.evreto.dream.console.dashboard.DashboardManager;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.IkonliImages;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.gis.Tiles;
import com.evreto.dream.console.views.navigation.Navigator;
import com.evreto.dream.console.viewstate.SessionStorage;
import com.evreto.dream.imagemaker.ImageEditor;
import com.evreto.server.core.Administrator;
import com.evreto.server.core.Affiliate;
import com.evreto.server.core.AnalysisLibrary;
import com.evreto.server.core.Device;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.DreamService;
import com.evreto.server.core.LocationService;
import com.evreto.server.core.Role;
import com.evreto.server.core.Target;
import com.evreto.server.core.User;

import java.awt.Component;
import java.util.Collection;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.StringUtils;

/**
 * Client application context.
 *  
 *
 */
public class Context
{
	private static final Logger log = Logger.getLogger(Context.class);
	private static Application application;
	private static ApplicationContext context;
	/**
	 * Created once per initialize and handed out unchanged by getSessionStorage.
	 */
	private static SessionStorage sessionStorage;
	
	
	/**
	 * Initializes the context for the given application.
	 *  
	 * @param app
	 */
	public static void initialize(Application app) throws Exception
	{
        application = app;
        
		// application must already be set here, since the resource name comes from it and MDC
		// below reads it.
		context = new ClassPathXmlApplicationContext(application.getContextResource());
		sessionStorage = new SessionStorage();
		Environment.cleanTempDirectory();
		
		// Log4J contexts
		MDC();
	}
	
	
	public static void terminate() throws Exception
	{
		try {
			if (context != null) {
				((ConfigurableApplicationContext) context).close();
			}
			// Reached only when close succeeds; clearing the field makes the guarded getters
			// return null afterwards.
			context = null;
			
		} catch (Throwable e) {
			// Any failure during close is logged and swallowed, so terminate does not rethrow it.
			log.error(e.getMessage(), e);
		}
	}
	
	public static Component getMainWindow()
	{
		return context != null ? application.getMainWindow() : null;
	}
	
	
	public static Perspective getCurrentPerspective()
	{
		return context != null ? application.getCurrentPerspective() : null;
	}
	
	
	public static <T> T getBean(Class<T> requiredType) throws BeansException
	{
		// Unlike getBean(String), this overload returns null when there is no context instead of
		// dereferencing it.
		return context != null ? context.getBean(requiredType) : null;
	}
	
	
	public static Object getBean(String type) throws BeansException
	{
		return context.getBean(type);
	}
	
	
	public static DeviceImage getImage(ID deviceID)
	{
		if (deviceID == null) {
			return null;
		}
		
		DeviceRepository repo = getBean(DeviceRepository.class);
		if (repo == null) {
			return null;
		}
		
		return repo.getImage(deviceID, false);
	}
	
	
	public static DeviceImage getImage()
	{
		ID did = getCurrentTarget();
		if (did == null) {
			return null;
		}
		
		return getImage(did);
	}
	
	
	public static ID getCurrentTarget()
	{
		return application.getCurrentTarget();
	}
	
	public static void setCurrentTarget(ID id)
	{
		application.setCurrentTarget(id);
	}
	
	
	public static boolean isCurrentTarget(ID id)
	{
		ID current = getCurrentTarget();
		// Compares against id.getDeviceID(), so the ID of any object inside the current device
		// also counts as current.
		return id != null && current != null && current.equals(id.getDeviceID());
	}
	

	public static boolean isCurrentTarget(DeviceType type)
	{
		ID current = getCurrentTarget();
		return current != null ? current.getDeviceType().equals(type) : false;
	}
	
	
	public static DeviceType getDeviceType()
	{
		ID current = getCurrentTarget();
		// When no target is selected the type is UNKNOWN, while getDeviceType(ID) falls back to
		// DREAM when the device is missing.
		return current != null ? current.getDeviceType() : DeviceType.UNKNOWN;
	}
	
	
	public static Dream getDevice()
	{
		DeviceImage image = getImage();
		if (image == null) {
			return null;
		}
		
		// Assumes the current image holds a Dream; another device class would fail the cast.
		return (Dream) image.getDevice();
	}
	
	
	public static Dream getDevice(ID deviceID)
	{
		DeviceRepository repo = getBean(DeviceRepository.class);
		if (repo == null) {
			return null;
		}
		
		return (Dream) repo.getDevice(deviceID);
	}
	
	
	public static DeviceType getDeviceType(ID id) 
	{
		Device device = getDevice(id);
		return device != null ? device.getType() : DeviceType.DREAM;
	}

	
	public static TimeZone getDeviceTimeZone()
	{
		Device device = getDevice(getCurrentTarget());
		if (device == null) {
			return TimeZone.getDefault();
		}
		
		return device.getTimeZone();
	}
	
	
	public static TimeZone getDeviceTimeZone(ID did)
	{
		Device device = getDevice(did);
		if (device == null) {
			return TimeZone.getDefault();
		}
		
		return device.getTimeZone();
	}

	
	public static DateTime getDeviceTime()
	{
		Device device = getDevice();
		if (device == null) {
			// Without a current device the result is the epoch instant, not the local clock.
			return new DateTime(0L);
		}
		
		// The device's own clock value is shown in the device's time zone, not the console's.
		return new DateTime(device.getCurrentTime(), DateTimeZone.forTimeZone(device.getTimeZone()));
	}

	
	public static Dream getDevice(DeviceObject object)
	{
		return getDevice(object.getDeviceID());
	}
	
	
	static public String getDeviceName()
	{
		return Helper.id2name(getCurrentTarget());
	}
	
	
	public static Collection<Dream> getDevices()
	{
		DeviceRepository repo = context.getBean(DeviceRepository.class);
		Collection<Dream> list = Lists.newArrayList();
		for (ID id : repo.listDevices()) {
			// Each device ID listed by the repository is looked up again and cast to Dream.
			list.add((Dream) repo.getDevice(id));
		}
		return list;
	}
	
	
	public static Collection<ID> getDeviceIDs()
	{
		DeviceRepository repo = context.getBean(DeviceRepository.class);
		return repo.listDevices();
	}
	
	
	public static boolean isRepoReady()
	{
		return context.getBean(DeviceRepository.class).isInitialized();
	}
	
	
	@SuppressWarnings("unchecked")
	public static <T extends DeviceObject> T getObject(ID id)
	{
		if (id == null) {
			return null;
		}
		
		// A device ID resolves straight to the device; any other object is found in the image of
		// the device it belongs to.
		if (id.getType().equals(ObjectType.DEVICE)) {
			return (T) getDevice(id);
		}
		
		DeviceImage image = getImage(id.getDeviceID());
		if (image == null) {
			return null;
		}
		
		return image.getObject(id);
	}
	
	
	public static DeviceObject getObject(int container, int index)
	{
		DeviceImage image = getImage();
		if (image == null) {
			return null;
		}
		return image.getObject(container, index);
	}
	
	
	public static DreamPrefs getDevicePrefs(ID id)
	{
		Device device = getDevice(id.getDeviceID());
		if (device == null) {
			return null;
		}
		return ((Dream) device).getPreferences();
	}
	
	
	public static DreamPrefs getDevicePrefs(DeviceObject object)
	{
		if (object == null) {
			return null;
		}
			
		Device device = getDevice(object.getDeviceID());
		if (device == null) {
			return null;
		}
		return ((Dream) device).getPreferences();
	}
	
	
	public static ImageHelper getImageHelper()
	{
		return context.getBean(ImageHelper.class);
	}
	
	
	public static Tiles getTileProviders()
	{
		return context.getBean(Tiles.class);
	}

	
	/**
	 * Indicates of the current target has any restrictions. 
	 * @return '<code>true</code>' if the current user has restricted
	 * locations on the current target. 
	 */
	public static boolean hasRestrictions()
	{
		ID did = getCurrentTarget();
		return hasRestrictions(did);
	}

	
	public static boolean hasRestrictions(ID did)
	{
		User user = getUser();
		
		if (user == null || did == null) {
			return false;
		}
		
		// Restrictions are strings stored per idd index; the first of the five kinds that has text
		// returns true, and text made only of whitespace does not count.
		if (StringUtils.hasText(user.getLines(did.getIddIndex()))) {
			return true;
		}
		
		if (StringUtils.hasText(user.getCentralFertSites(did.getIddIndex()))) {
			return true;
		}

		if (StringUtils.hasText(user.getCentralFilterSites(did.getIddIndex()))) {
			return true;
		}
		
		if (StringUtils.hasText(user.getWaterSources(did.getIddIndex()))) {
			return true;
		}

		if (StringUtils.hasText(user.getFreeWaterMeters(did.getIddIndex()))) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Shared analysis library for the entire context.
	 */
	public static AnalysisLibrary getAnalysisLibrary()
	{
		return getBean(AnalysisLibraryProxy.class);
	}

	
	public static String getSid()
	{
		return application.getSid();
	} 
	
	
	/**
	 * Currently signed {@linkplain User}.
	 * 
	 * @return the current {@linkplain User}, or null if there is no application. 
	 */
	public static User getUser()
	{
		return application == null ? null : application.getUser();
	}
	
	
	public static Role getRole()
	{
		User user = getUser();
		return user != null ? user.getRole() : Role.NONE;
	}


	public static UserContext getUserContext()
	{
		return application == null ? null : application.getUserContext();
	}
	

	/**
	 * Indicates of user uses the 'developer' access level.
	 * 
	 * @return '<code>true</code>' if the current user (or impersonator) 
	 * is designated as a 'developer'/'Admin'.
	 */
	public static boolean isDeveloperContext()
	{
		User user = getUser();
		if (application == null || user == null) {
			return false;
		}
		
		Role irole = application.getImpersonatorRole();
		Role role = user.getRole();

		// Either the signed user or the impersonator holding developer or admin rights is enough.
		return role.isDeveloper() || role.isAdmin() || irole.isDeveloper() || irole.isAdmin();
	}
	
	
	public static Affiliate getCurrentAffiliate()
	{
		User user = getUser();
		if (user == null) {
			return null;
		}
		
		return getAdmin().findAffiliate(user);
	}
	
	
	public static String getCurrentAffiliateName()
	{
		User user = getUser();
		if (user == null) {
			return "";
		}
		
		try {
		    // Any failure while resolving the affiliate name yields an empty string rather than an
		    // error.
		    return getAdmin().id2display(user.getAffiliate());
		    
		} catch (Exception e) {
			return "";
		}
	}
	

	public static String getLoggedinAffiliateID()
	{
		return application == null ? null : application.getAffiliateID();
	}
	
	
	public static void saveUser()
	{
		User user = getUser();
		if (user == null) {
			return;
		}
		
		try {
			getAdmin().save(user);
			log.info(String.format("user '%s' is updated", user));
		}
		catch (Exception e) {
			// A failed save is logged and shown to the user, and the caller gets no exception.
			log.error(e.getMessage(), e);
			ExceptionRenderer.display(e);
		}
	}


	/**
	 * The target of the current user with the given identifier.
	 * @return the {@linkplain Target target}.
	 */
	public static Target getTarget(ID did)
	{
		UserContext uc = getUserContext();
		return uc != null ? uc.findTarget(did) : null;
	}

	public static Target getTarget()
	{
		ID did = getCurrentTarget();
		UserContext uc = getUserContext();
		return uc != null ? uc.findTarget(did) : null;
	}
	
	
	/**
	 * Indicates if the current target is read-only.
	 * @return '<code>true</code>' if the user cannot edit or the device is offline.
	 */
	public static boolean isReadOnly()
	{
		Device device = getDevice();
		boolean isOnline = device != null ? device.isOnline() : false;
		
		// Read-only when the role cannot edit or when the current device is offline or absent;
		// both must pass for editing.
		return !getRole().canEdit() || !isOnline;
	}
	
	
	public static boolean isSettingsReadOnly()
	{
		// Settings also require the configure right on top of the ordinary read-only rules.
		return isReadOnly() || !getRole().canConfigure();
	}
	
	
	public static boolean isReadOnly(ID did)
	{
		// The role is checked before the repository, so a user without edit rights gets true even
		// with no context; a missing repository or device also counts as read-only.
		if (!getRole().canEdit()) {
			return true;
		}
		
		DeviceRepository repo = getBean(DeviceRepository.class);
		if (repo == null) {
			return true;
		}

		Device device = repo.getDevice(did); 
		return device != null ? !device.isOnline() : true;
	}
	
	
	/**
	 * Indicates of '<code>userDefiendID</code>' property is supported 
	 * by the application and can be edited by the user.
	 */
	public static boolean canEditUserDefinedId()
	{
		// Any restriction on the current target denies this, whatever the role or impersonator
		// role.
		if (hasRestrictions()) {
			return false;
		}
		
		Role role = getRole();
		Role irole = application.getImpersonatorRole();
		
		return role.isProxy() || role.isDeveloper() || role.isOrganizational() 
				|| irole.isDeveloper() || irole.isOrganizational();
	}
	
	
	public static boolean canUseImageMaker()
	{
		Role role = getRole();
		Role irole = application.getImpersonatorRole();
		
		return role.isProxy() || role.isDeveloper() || role.isOrganizational() 
				|| irole.isDeveloper() || irole.isOrganizational();
	}

	
	public static boolean canUseTargetTools()
	{
		Role role = getRole();
		Role irole = application.getImpersonatorRole();
		
		// Managers pass through canUseSmsCallbackOnly even though their role is not in the list
		// that follows.
		return canUseSmsCallbackOnly() || role.isProxy() || role.isDeveloper() || role.isOrganizational() 
				|| irole.isDeveloper() || irole.isOrganizational();
	}
	
	
	public static boolean canUseSmsCallbackOnly()
	{
		return getRole().isManager();
	}
	
	
	public static boolean canReplaceTargetSerial()
	{
		Role role = getRole();
		Role irole = application.getImpersonatorRole();
		
		// Unlike the image maker and target tools checks, the proxy role alone does not allow
		// replacing a serial.
		return role.isDeveloper() || role.isOrganizational() || irole.isDeveloper() || irole.isOrganizational();
	}
	
	
	public static boolean isArtifactReadonly()
	{
		return !getRole().canEdit();
	}

	
	public static boolean isOperable()
	{
		return isOperable(getDevice());
	}
	
	
	public static boolean isOperable(Device device)
	{
		boolean isOnline = device != null ? device.isOnline() : false;
		// An offline or absent device makes any role inoperable; only then are the operate rights
		// of the user and impersonator compared.
		if (!isOnline) {
			return false;
		}
		
		Role role = getRole();
		Role irole = application.getImpersonatorRole();
		return role.canOperate() || irole.canOperate();
	}

	
	public static boolean isUsaMetrics()
	{
		Device device = getDevice();
		return device != null ? device.isUsaUnits() : false;
	}

	
	public static DreamService getService()
	{
		return context.getBean(DreamService.class);
	}
	
	
	public static Localizer getLocalizer()
	{
		if (context == null) {
			// if accessed very early during the initialization let it use default
			// one.
			return Localizer.makeShallowCopy();
		}
		return context.getBean(Localizer.class);
	}
	
	
	public static FirewallState getFirewall()
	{
		return context.getBean(FirewallState.class);
	}
	
	
	public static Images getImages()
	{
		if (context == null) {
			// Before the context exists a fresh IkonliImages is returned on each call instead of
			// the bean.
			return new IkonliImages();
		}
		
		return context.getBean(Images.class);
	}
	
	
	public static Navigator getNavigator()
	{
		return getBean(Navigator.class);
	}
	
	
	public static DashboardManager getDashboardManager()
	{
		return context.getBean(DashboardManager.class);
	}

	
	public static Administrator getAdmin()
	{
		return context.getBean(Administrator.class);
	}
	
	public static ImageEditor getImageEditor()
	{
		return context.getBean(ImageEditor.class);
	}
	
	
	public static LocationService getLocationService()
	{
		return context.getBean(LocationService.class);
	}
	
	
	public static void MDC()
	{
		User user = getUser();
		// Both keys fall back to "" unless a user with a session id is signed in, so a user
		// without a sid is logged with an empty name.
		MDC.put("sessionID", user != null && user.getSid() != null ? user.getSid() : "");
		MDC.put("user", user != null && user.getSid() != null ? user.getUsername() : "");
		
		if (application != null) {
			ID did = application.getCurrentTarget();
			// The target key holds the idd index as an Integer, or "" when no target is set, and
			// it is left unchanged when there is no application.
			MDC.put("targetID", did != null ? Integer.valueOf(did.getIddIndex()) : "");
		}
	}
	
	
	public static Application getApplication()
	{
		return application;
	}


	public static SessionStorage getSessionStorage()
	{
		return sessionStorage;
	}
}
