/*
 * Resolves console icons from two sources, classpath image files and Ikonli font glyphs, and maps
 * domain values such as object types, device states, perspectives, locales and events onto them.
 * Font glyphs use string keys of the form "/fonts/<glyph>.<size>.<r>.<g>.<b>", which
 * getIcon(String) parses into an Ikon, a size and a colour and renders through FontIcon; any other
 * key is loaded as a classpath resource. Both kinds share one string-keyed cache, so a repeated
 * key returns the cached instance. The many getIconFor and getSymbolFor overloads are switch
 * tables that build keys and pass them to these loaders, often to each other, and size and colour
 * arguments override the values written in the key.
 */
package com.evreto.dream.console.utils;

import com.google.common.collect.Maps;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SiteType;
import com.evreto.controllers.dream.types.ConditionState;
import com.evreto.controllers.dream.types.ConditionType;
import com.evreto.controllers.dream.types.ProgramActivationType;
import com.evreto.controllers.dream.types.SystemEventFacility;
import com.evreto.controllers.dream.types.SystemEventSeverity;
import com.evreto.dream.console.GadgetType;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.anim.AnimatedIcon;
import com.evreto.dream.console.client.FirewallState;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.views.analysis.AnalysisType;
import com.evreto.server.core.Device;
import com.evreto.server.core.ObjectSite;
import com.evreto.server.core.User;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.lang.StringUtils;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.swing.FontIcon;
import org.kordamp.ikonli.swing.IkonResolver;
import org.springframework.core.io.ClassPathResource;

public class IkonliImages implements Images {

	/**
	 * Shared cache for classpath ImageIcons, keyed by resource path, and FontIcons, keyed by the
	 * normalized font key built in getIcon(Ikon, int, Color); failed lookups are never stored, so
	 * they are retried on each call.
	 */
	private Map<String, Icon>           stock = Maps.newHashMap();
	/**
	 * Cache of animation wrappers, kept apart from stock but keyed by the same image path.
	 */
	private Map<String, AnimatedIcon>  astock = Maps.newHashMap();

	@Override
	public AnimatedIcon getAnimatedIcon(String key) {
		if (astock.containsKey(key)) {
			return astock.get(key);
		}
		try {
			AnimatedIcon animated = new AnimatedIcon(getImage(key));
			astock.put(key, animated);
			return animated;
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	public ImageIcon getImage(String key) {
		if (stock.containsKey(key)) {
			Icon icon = stock.get(key);
			if (icon instanceof ImageIcon) {
				return (ImageIcon) icon;
			}
			else {
				return null;
			}
		}
		try {
			ClassPathResource rc = new ClassPathResource(key);
			// A missing resource returns null and is not cached.
			if (!rc.exists()) {
				return null;
			}
			ImageIcon image = new ImageIcon(rc.getURL());
			stock.put(key, image);
			return image;
		} catch (IOException e) {
			return null;
		}
	}
	
	@Override
	public ImageIcon getImageIcon(String key, int size, Color color) {
		Icon icon = getIcon(key, size, color);
		if (icon instanceof ImageIcon) {
			return (ImageIcon) icon;
		}
		else if (icon instanceof FontIcon) {
			return toImageIcon(icon);
		}
		return null;
	}
	
	private ImageIcon toImageIcon(Icon icon) {
	    // The buffer takes the icon's own width and height, and ARGB keeps the area around the
	    // glyph transparent.
	    BufferedImage buffer = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
	    Graphics2D g = buffer.createGraphics();
	    icon.paintIcon(null, g, 0, 0);
	    g.dispose();
	    return new ImageIcon(buffer);
	}

	@Override
	public Icon getIcon(String key) {
		if (stock.containsKey(key)) {
			return stock.get(key);
		}
		try {
			// Example: "/fonts/fa-flask.16.90.90.90" is cut to "fa-flask.16.90.90.90" and split
			// into five parts, giving glyph "fa-flask", size 16 and colour (90, 90, 90).
			if (key.startsWith("/fonts/")) {
				key = StringUtils.substringAfterLast(key, "/");
				String[] split = StringUtils.split(key, ".");
				// The resolver first finds the handler for the glyph name, and that handler then
				// turns the same name into the Ikon.
				Ikon ikon = IkonResolver.getInstance().resolve(split[0]).resolve(split[0]);
				// Five parts carry size and RGB; two parts carry only a size and use ICON_PLAIN;
				// three or four parts use the size with B_GRAY3 through the two-argument overload.
				if (split.length == 5) {
					Color color = new Color(Integer.parseInt(split[2]), Integer.parseInt(split[3]), Integer.parseInt(split[4]));
					return getIcon(ikon, Integer.parseInt(split[1]), color);
				}
				else if (split.length == 2) {
					return getIcon(ikon, Integer.parseInt(split[1]), Colors.ICON_PLAIN);
				}
				else {
					return getIcon(ikon, Integer.parseInt(split[1]));
				}
			}
		} catch (Exception e) {}
		// Reached for non-font keys, and whenever font parsing or resolution fails, such as an
		// unknown glyph or a non-numeric size; the exception is dropped and the key is tried as a
		// classpath resource.
		try {
			ClassPathResource rc = new ClassPathResource(key);
			if (!rc.exists()) {
				return null;
			}
			ImageIcon image = new ImageIcon(rc.getURL());
			stock.put(key, image);
			return image;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Default colour for font keys with three or four parts.
	 */
	private Icon getIcon(Ikon ikon, int size) {
		return getIcon(ikon, size, Colors.B_GRAY3);
	}
	
	/**
	 * Builds the cache key from the resolved glyph description and the colour components, so
	 * different input keys that come to the same glyph, size and colour share one FontIcon; for
	 * example "/fonts/fa-x.16" is stored under a key carrying ICON_PLAIN's RGB values.
	 */
	private Icon getIcon(Ikon ikon, int size, Color color) {
		String key = String.format("/fonts/%s.%d.%d.%d.%d", ikon.getDescription(), size, color.getRed(), color.getGreen(), color.getBlue());
		if (stock.containsKey(key)) {
			return stock.get(key);
		}
		Icon icon = FontIcon.of(ikon, size, color);
		stock.put(key, icon);
		return icon;
	}

	@Override
	public Icon getIcon(String key, int size, Color color) {
		// Splits the colour into its three components so they can replace the RGB parts of a
		// five-part font key.
		return getIcon(key, size, color.getRed(), color.getGreen(), color.getBlue());
	}

	@Override
	public Icon getDisabledIcon(String key, int size) {
	  // The disabled colour only changes font glyphs; a classpath image is returned as it is.
	  return getIcon(key, size, Colors.ICON_DISABLED);
	}
	
    @Override
    public Icon getDisabledIcon(String key) {
      // Defaults to 16 pixels.
      return getDisabledIcon(key, 16);
    }

	@Override
	public Icon getIcon(String key, int ... params) {
		// Non-font keys ignore params entirely.
		if (!key.startsWith("/fonts/")) {
			return getIcon(key);
		}
		try {
			// The whole key is split here, so split[0] is "/fonts/<glyph>" and the numeric parts
			// keep the same indexes they have in getIcon(String).
			String[] split = StringUtils.split(key, ".");
			if (split.length > 0 && params.length > 0) {
				split[1] = Integer.toString(params[0]);
			}
			if (split.length == 5 && params.length == 4) {
				split[2] = Integer.toString(params[1]);
				split[3] = Integer.toString(params[2]);
				split[4] = Integer.toString(params[3]);
			}
			return getIcon(StringUtils.join(split, "."));
		} catch (Exception e) {}
		// Any failure here, such as a key with no size part, ends in null.
		return null;
	}

	@Override
	public Icon getIconFor(ID id) {
		if (id == null) {
			return null;
		}
		
		if (id.isTypeOf(ObjectType.DEVICE)) {
			Device device = Context.getDevice(id);
			if (device != null) {
				return getIconFor(device.getType(), 16, device.isOnline());
			}
		}
		
		if (id.isTypeOf(ObjectType.SENSORSITE)) {
			ObjectSite site = Context.getObject(id);
			if (site != null) {
				return getIconFor(site.getType(), 16);
			}
		}

		return getIconFor(id.getType());
	}

	@Override
	public Icon getIconFor(ObjectType type) {
		return getIconFor(type, 16);
	}

  @Override
  public Icon morph(Icon icon, int size, Color color) {
    if (icon instanceof FontIcon) {
      return getIcon(((FontIcon) icon).getIkon(), size, color);
    }
    return icon;
  }

	@Override
	public Icon getIconFor(ObjectType type, int size) {
		if (type == null) {
			return null;
		}
		// Keys state size 16, but cases that pass size replace it, and BATTERY, ALARM and DEVICE
		// ignore size. Cases without a colour keep the key's (90, 90, 90); for FERTMETER,
		// ICON_FERT replaces the key's 0.100.0 because the key has five parts and four values are
		// passed. Unlisted types get the help image.
		switch (type) {
			case BATTERY       : return getIcon("/fonts/fa-battery-4.16.90.90.90");
			case ALARM         : return getIcon("/fonts/fa-bell-o.16.90.90.90");
			case DEVICE        : return getIcon("/icons/dream-16.png");

			case CROP          : return getIcon("/fonts/ion4-ios-nutrition.16.90.90.90", size, Colors.ICON_FERT);
			case PLOT          : return getIcon("/fonts/fa-object-ungroup.16.90.90.90", size);
			case FERTRECIPE    : return getIcon("/fonts/fa-flask.16.90.90.90", size, Colors.ICON_FERT);

			case LINE          : return getIcon("/fonts/ion4-ios-reorder.16.90.90.90", size, Colors.ICON_WATER);
			case PIPE          : return getIcon("/fonts/ion4-ios-git-branch.16.90.90.90", size);
			case POLYGON       : return getIcon("/fonts/ion4-ios-qr-scanner.16.90.90.90", size);

			case WATERSOURCE   : return getIcon("/fonts/ion4-ios-radio-button-on.16.90.90.90", size, Colors.ICON_WATER);

			case PUMP          : return getIcon("/fonts/fa-sign-out.16.90.90.90", size, Colors.ICON_WATER);
			case VALVE         : return getIcon("/fonts/wi-raindrop.16.90.90.90", size, Colors.ICON_WATER);
			case DOWNSTREAMVALVE : return getIcon("/fonts/fa-sign-out.16.90.90.90", size, Colors.ICON_WATER);
			case MAINVALVE     : return getIcon("/fonts/fa-tint.18.90.90.90", size, Colors.ICON_WATER);
			case WATERMETER    : return getIcon("/fonts/wi-barometer.16.90.90.90", size, Colors.ICON_WATER);
			case VIRTWATERMETER: return getIcon("/fonts/wi-barometer.16.90.90.90", size, Colors.ICON_WATER);
			case FERTSITE      : return getIcon("/fonts/ion4-ios-today.16.90.90.90", size, Colors.ICON_FERT);
			case AGITATOR      : return getIcon("/fonts/fa-sign-out.16.90.90.90", size, Colors.ICON_WATER);
			case BOOSTER       : return getIcon("/fonts/fa-sign-out.16.90.90.90", size, Colors.ICON_FERT);
			case FERTMETER     : return getIcon("/fonts/fa-clock-o.16.0.100.0", size, Colors.ICON_FERT);
			case FERT          : return getIcon("/fonts/fa-sign-out.16.90.90.90", size, Colors.ICON_FERT);
			case FILTER        : return getIcon("/fonts/fa-filter.16.90.90.90", size, Colors.ICON_WATER);
			case FILTERSITE    : return getIcon("/fonts/ion4-ios-today.16.90.90.90", size, Colors.ICON_WATER);
			case SENSOR        : return getIcon("/fonts/ion4-ios-pulse.16.90.90.90", size);
			case PM            : return getIcon("/fonts/fa-clock-o.16.90.90.90", size, Colors.ICON_WATER);
			case DP            : return getIcon("/fonts/ion4-ios-timer.16.90.90.90", size, Colors.ICON_WATER);
			case SATELLITE     : return getIcon("/fonts/ion4-ios-link.16.90.90.90", size);
			case CONTACT       : return getIcon("/fonts/ion4-ios-git-pull-request.16.90.90.90", size);
			case RTU           : return getIcon("/fonts/ion4-ios-radio.16.90.90.90", size);
			case CONDITION     : return getIcon("/fonts/fa-dot-circle-o.16.90.90.90", size);
			case AOUT          : return getIcon("/fonts/fa-flag.16.90.90.90", size, Colors.ICON_PROBLEM);
			case PROGRAM       : return getIcon("/fonts/ion4-ios-color-filter.16.90.90.90", size, Colors.ICON_WATER);
			case FERTSET       : return getIcon("/fonts/fa-flask.16.90.90.90", size);
			case VALVEGROUP    : return getIcon("/fonts/fa-sliders.16.90.90.90", size);
			case INTERFACE     : return getIcon("/fonts/fa-usb.16.90.90.90", size);
			case USER          : return getIcon("/fonts/ion4-ios-git-pull-request.16.90.90.90", size);
			case DAVIS         : return getIcon("/fonts/wi-day-hail.16.90.90.90", size);
			case RADIATIONSET  : return getIcon("/fonts/wi-day-sunny.16.90.90.90", size);
			case SENSORSITE    : return getIcon("/fonts/ion4-ios-keypad.16.90.90.90", size, Colors.ICON_PLAIN);
			default            : return getIcon("/icons/help.gif");
		}
	}

  @Override
  public Icon getIconFor(DeviceType type, int size, boolean online) {
    // Example: type DREAM at size 16 while offline resolves to "/icons/dream-16-off.png"; the enum
    // name is lower-cased, and a missing file gives null.
    String fileName = String.format("/icons/%s-%d%s.png", type.name().toLowerCase(), size, (online ? "" : "-off"));
    return getIcon(fileName);
  }

  @Override
  public Icon getIconFor(DeviceType type, int size, boolean online, boolean error) {
    // Without the error flag this is the plain online or offline icon; with it, the "-err" file is
    // loaded through getImage, so it comes back as an ImageIcon or null.
    if (!error) {
      return getIconFor(type, size, online);
    }
    String fileName = String.format("/icons/%s-%d-err.png", type.name().toLowerCase(), size);
    return getImage(fileName);
  }

  @Override
  public Icon getIconFor(ID did, int size) {
    return getIconFor(Context.getDevice(did), size);
  }
  
  @Override
  public Icon getIconFor(Device device, int size) {
    if (device == null) {
      return null;
    }
    ID did = device.getId();
    boolean online  = device.isOnline();
    // The firewall is consulted only for offline devices, since an online device always takes the
    // plain file name.
    boolean blocked = online ? false : Context.getBean(FirewallState.class).isBlocked(did);
    // The suffix is empty when online, "-err" when offline and blocked, and "-off" otherwise. The
    // whole path is lower-cased, so an offline blocked device whose type prints as DREAM maps at
    // size 16 to "/icons/dream-16-err.png".
    String fileName = String.format("/icons/%s-%d%s.png", did.getDeviceType(), size, (device.isOnline() ? "" : (blocked ? "-err" : "-off"))).toLowerCase();
    return getImage(fileName);
  }
  
  @Override
	public Icon getIconFor(SiteType type) {
		switch (type) {
			case PESSL:
			  return getIcon("/fonts/wi-day-hail.16.90.90.90", 16, Colors.ICON_WATER);
			case DAVIS:
				return getIcon("/fonts/wi-day-hail.16.90.90.90", 16, Colors.ICON_PLAIN);
			default:
				return getIconFor(ObjectType.RTU);
		}
	}

	@Override
	public Icon getIconFor(ConditionType type) {
		if (type == null) {
			return getIcon("/fonts/fa-info-circle.16.90.90.90");
		}
		switch (type) {
			case PROGRAM_NOT_RUNNING: case PROGRAM_RUNNING: case PROGRAM_STARTING: case PROGRAM_ENDING:
				return getIconFor(ObjectType.PROGRAM);
			case CONTACT_OPENED: case CONTACT_CLOSED: case CONTACT_OPENING: case CONTACT_CLOSING:
				return getIconFor(ObjectType.CONTACT);
      case SATELLITE_OPENED: case SATELLITE_CLOSED: case SATELLITE_OPENING: case SATELLITE_CLOSING:
        return getIconFor(ObjectType.SATELLITE);
			case WM_FLOW_HIGHER: case WM_FLOW_LOWER:
				return getIconFor(ObjectType.WATERMETER);
			case VM_FLOW_HIGHER: case VM_FLOW_LOWER:
				return getIconFor(ObjectType.VIRTWATERMETER);
			case SENSOR_HIGHER: case SENSOR_LOWER:
				return getIconFor(ObjectType.SENSOR);
			case COMBINED_TRUE: case COMBINED_FALSE:
				return getIconFor(ObjectType.CONDITION);
			default:
				return getIcon("/fonts/fa-info-circle.16.90.90.90");
		}
	}

	@Override
	public Icon getIconFor(ConditionState state) {
		if (state == null) {
			return getIcon("/fonts/fa-info-circle.16.90.90.90");
		}
    switch (state) {
			case TRUE:
				return getIcon("/fonts/fa-arrow-up.16.90.90.90");
			case FALSE:
				return getIcon("/fonts/fa-arrow-down.16.90.90.90");
      default:
				return getIcon("/fonts/fa-info-circle.16.90.90.90");
    }
  }

	@Override
	public Icon getIconFor(SystemEventSeverity severity) {
		if (severity == null) {
			return null;
		}
		switch (severity) {
			case INFO:
				return getIcon("/fonts/fa-info-circle.16.90.90.90");
			case ERROR:
				return getIcon("/fonts/fa-exclamation-circle.16.255.0.0");
			default:
				return null;
		}
	}

	@Override
	public Icon getIconFor(SystemEventFacility facility) {
		if (facility == null) {
			return null;
		}
		switch (facility) {
			case SYSTEM:
				return getIcon("/fonts/fa-wrench.16.90.90.90");
			case COMM:
				return getIcon("/fonts/fa-plug.16.90.90.90");
			case IRRIGATION:
				return getIconFor(ObjectType.PROGRAM);
			case FERTILIZATION:
				return getIconFor(ObjectType.FERT);
			case FILTRATION:
				return getIconFor(ObjectType.FILTER);
			case LEAKAGE:
				return getIcon("/fonts/fa-tint.16.0.0.255");
			default:
				return null;
		}
	}

	@Override
	public Icon getIconFor(User user) {
		return getIcon("/fonts/ion4-ios-contact.16.90.90.90");
	}

	@Override
	public ImageIcon getSymbolFor(ObjectType type) {
		if (type == null) {
			return null;
		}
		switch (type) {
			case DEVICE        : return getImage("/icons/map/dream.png");
			case PUMP          : return getImage("/icons/map/pump.png");
			case VALVE         : return getImage("/icons/map/valve.png");
			case DOWNSTREAMVALVE : return getImage("/icons/map/ds.png");
			case MAINVALVE     : return getImage("/icons/map/mainvalve.png");
			case WATERMETER    : return getImage("/icons/map/wm.png");
			case VIRTWATERMETER: return getImage("/icons/map/virt.png");
			case AGITATOR      : return getImage("/icons/map/agit.png");
			case BOOSTER       : return getImage("/icons/map/boost.png");
			case FERTMETER     : return getImage("/icons/map/fm.png");
			case FERT          : return getImage("/icons/map/fert.png");
			case FILTER        : return getImage("/icons/map/filter.png");
			case SENSOR        : return getImage("/icons/map/pm.png");
			case PM            : return getImage("/icons/map/pm.png");
			case DP            : return getImage("/icons/map/dp.png");
			case SATELLITE: return getImage("/icons/map/sat.png");
			case CONTACT       : return getImage("/icons/map/contact.png");
			case RTU           : return getImage("/icons/map/rtu.png");
			case CONDITION     : return getImage("/icons/map/cond.png");
			case AOUT          : return getImage("/icons/map/alarm.png");
			case PROGRAM       : return getImage("/icons/map/program.png");
			case INTERFACE     : return getImage("/icons/map/card.png");
			case ECPH          : return getImage("/icons/map/ecph.png");
			default            : return getImage("/icons/help.gif");
		}
	}

	@Override
	public ImageIcon getSymbolFor(ID id) {
		if (id == null) {
			return null;
		}
		if (ObjectType.DEVICE.equals(id.getType())) {
			switch (Context.getDeviceType(id)) {
			case DREAM:
				return getImage("/icons/map/dream.png");
			case SAPIR:
				return getImage("/icons/map/sapir.png");
				default:
					break;
			}
		}
		return getSymbolFor(id.getType());
	}

	@Override
	public Icon getIconFor(Locale locale) {

		if (locale == null) {
			return getIcon("/icons/flag_great_britain.png");
		}

		String lang = locale.getLanguage();

		if (lang.equals("en")) {
			return getIcon("/icons/flag_great_britain.png");
		}
		if (lang.equals("de")) {
			return getIcon("/icons/flag_germany.png");
		}
		if (lang.equals("fr")) {
			return getIcon("/icons/flag_france.png");
		}
		if (lang.equals("he") || lang.equals("iw")) {
			return getIcon("/icons/flag_israel.png");
		}
		if (lang.equals("zh")) {
			return getIcon("/icons/flag_china.png");
		}
		if (lang.equals("el")) {
			return getIcon("/icons/flag_greece.png");
		}
		if (lang.equals("it")) {
			return getIcon("/icons/flag_italy.png");
		}
		if (lang.equals("pt")) {
			return getIcon("/icons/flag_portugal.png");
		}
		if (lang.equals("tr")) {
			return getIcon("/icons/flag_turkey.png");
		}
		if (lang.equals("es")) {
			return getIcon("/icons/flag_spain.png");
		}
		if (lang.equals("ru")) {
			return getIcon("/icons/flag_russia.png");
		}
		if (lang.equals("ja")) {
			return getIcon("/icons/flag_japan.png");
		}
		if (lang.equals("ar")) {
			return getIcon("/icons/flag_arabic.png");
		}
		if (lang.equals("ka")) {
			return getIcon("/icons/flag_georgia.png");
		}
		if (lang.equals("nl")) {
			return getIcon("/icons/flag_netherlands.png");
		}

		return getIcon("/icons/flag_great_britain.png");
	}
	
	@Override
	public Icon getIconFor(ProgramActivationType action) {
		switch (action) {
			case ENABLE:
				return getIcon("/fonts/fa-play-circle-o.16.90.90.90");
			case DISABLE:
				return getIcon("/fonts/fa-pause-circle-o.16.90.90.90");
			case START:
				return getIcon("/fonts/fa-play.16.90.90.90");
			case STOP:
				return getIcon("/fonts/fa-stop.16.255.0.0");
			default:
				return getIcon("/fonts/fa-pause-circle-o.16.90.90.90");
		}
	}
	
	@Override
	public Icon getIconFor(ConnectivityEvent event) {
		switch (event.getType()) {
		case GAINED:
			return getIcon("/fonts/fa-plug.16.90.90.90", 16, Colors.DARK_GREEN);
		case LOST:
			return getIcon("/fonts/fa-exclamation-circle.16.255.0.0", 16, Colors.ICON_PROBLEM);
		case BLOCKED:
			return getIcon("/fonts/fa-flag.16.90.90.90", 16, Colors.ICON_PROBLEM);
		default:
			return getIcon("/fonts/fa-exclamation-triangle.16.255.0.0");
		}
	}
	
	@Override
	public Icon getIconFor(Perspective perspective) {
		// Defaults to 24 pixels, larger than the 16 used by most other overloads.
		return getIconFor(perspective, 24);
	}
	
	@Override
	public Icon getIconFor(Perspective perspective, int size) {
		switch (perspective) {
			case STATUS         : return getIcon("/fonts/fa-flag-checkered.16.90.90.90", size);
			case ALARMLOG       : return getIcon("/fonts/fa-bell-o.16.90.90.90", size);
			case ACCUMULATIONS  : return getIcon("/fonts/ion4-ios-flask.16.90.90.90", size);
			case IO             : return getIcon("/fonts/ion4-ios-git-compare.16.90.90.90", size);
			case WEATHER        : return getIcon("/fonts/ion4-ios-partly-sunny.16.90.90.90", size);
			case MYDEVICES      : return getIcon("/fonts/fa-hdd-o.16.90.90.90", size);
			case MAP            : return getIcon("/fonts/fa-map-marker.16.90.90.90", size);
			case IRRIGATION     : return getIcon("/fonts/ion4-ios-color-filter.16.90.90.90", size);
			case WATERSOURCES   : return getIcon("/fonts/ion4-ios-radio-button-on.16.90.90.90", size);
			case CONDLIB        : return getIcon("/fonts/fa-dot-circle-o.16.90.90.90", size);
			case VIRTUAL_WM     : return getIcon("/fonts/wi-barometer.16.90.90.90", size);
			case GROUPS         : return getIcon("/fonts/fa-sliders.16.90.90.90", size);
			case EVAPORATION    : return getIcon("/fonts/ion4-ios-cloud-upload.16.90.90.90", size);
			case SATELLITES     : return getIcon("/fonts/ion4-ios-link.16.90.90.90", size);
		  case FLUSHING       : return getIcon("/fonts/fa-filter.16.90.90.90", size);
			case RAINFROST      : return getIcon("/fonts/ion4-md-rainy.16.90.90.90", size);
			case RADIATION      : return getIcon("/fonts/ion4-ios-sunny.16.90.90.90", size);
			case FERTLIB        : return getIcon("/fonts/fa-leaf.16.90.90.90", size);
			case PROGLIB        : return getIcon("/fonts/fa-thumb-tack.16.90.90.90", size);
			case EVENTLOG       : return getIcon("/fonts/fa-navicon.16.90.90.90", size);
			case REPORTS        : return getIcon("/fonts/wi-humidity.16.90.90.90", size);
			case CONSTANTS	    : return getIcon("/fonts/fa-tasks.16.90.90.90", size);
			case DEALERS	      : return getIcon("/fonts/fa-user-circle-o.16.90.90.90", size);
			case DATAACQUISITION  : return getIcon("/fonts/fa-database.16.90.90.90", size);
			case SYSTEM         : return getIcon("/fonts/fa-wrench.16.90.90.90", size);
			case NAMES          : return getIcon("/fonts/fa-tags.16.90.90.90", size);
			case GIS            : return getIcon("/fonts/fa-map-marker.16.90.90.90", size);
			case TELNET         : return getIcon("/fonts/fa-terminal.16.90.90.90", size);
			default             : return null;
		}
	}

	@Override
	public Icon getIconFor(AnalysisType type, int size) {
		switch (type) {
		case Analog:
			return getIcon("/fonts/ion4-ios-pulse.16.90.90.90", size);
		case Consumption:
			return getIcon("/fonts/fa-bar-chart.16.90.90.90", size);
		case WaterBalance:
			return getIcon("/fonts/fa-balance-scale.16.90.90.90", size);
		case IrrigationLog:
			return getIcon("/fonts/fa-calendar.16.90.90.90", size);
		case RawData:
			return getIcon("/fonts/fa-bug.16.90.90.90", size);
		default:
			return null;
		}
	}

	@Override
	public Icon getIconFor(GadgetType type, int size) {
		switch (type) {
		case ACCS:
			return getIconFor(Perspective.ACCUMULATIONS, size);
		case ALARMS:
			return getIconFor(Perspective.ALARMLOG, size);
		case FM:
			return getIconFor(ObjectType.FERTMETER, size);
		case WM:
			return getIconFor(ObjectType.WATERMETER, size);
		case IO:
			return getIconFor(Perspective.IO, size);
		case PROGRAMS:
			return getIconFor(Perspective.IRRIGATION, size);
		case RTUS:
			return getIconFor(ObjectType.INTERFACE, size);
		case STATUS:
			return getIconFor(Perspective.STATUS, size);
		case GAUGE:
			return getIcon("/fonts/fa-dashboard.16.90.90.90", size);
		case SENSORS:
			return getIconFor(ObjectType.SENSOR, size);
		case FLUSHING:
			return getIconFor(Perspective.FLUSHING, size);
		case MAP:
			return getIconFor(Perspective.MAP, size);
		case GIS:
            return getIcon("/fonts/fa-location-arrow.16.90.90.90", size);
		default:
			return null;
		}
	}

	@Override
	public Icon getIconFor(SiteType type, int size) {
		switch (type) {
		case PESSL:
	      return getIcon("/icons/pessl-16.png", size, Colors.ICON_PLAIN);
			case DAVIS:
				return getIcon("/fonts/wi-day-hail.16.90.90.90", size, Colors.ICON_PLAIN);
			default:
				return getIcon("/fonts/ion4-ios-keypad.16.90.90.90", size, Colors.ICON_PLAIN);
		}
	}
}
