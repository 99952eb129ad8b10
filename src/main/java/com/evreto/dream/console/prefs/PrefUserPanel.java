/*
 * Shows the current user's email, phone, password, push mode and language as rows of a property
 * grid on a preferences dialog page, and writes edits straight back to that user object.
 * lazyInitialize builds the widgets and the five PrefProperty rows. Each row's index picks the
 * user field that getValue reads and setValue writes. An accepted edit sets the shared dirty flag,
 * and fireButtonEvent saves the user only when OK is pressed after such an edit.
 */
package com.evreto.dream.console.prefs;

import com.google.common.collect.Lists;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.converter.PasswordConverter;
import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.PasswordCellEditor;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTableModel;
import com.evreto.commons.types.PushMode;
import com.evreto.commons.utils.Password;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.EnumConverter;
import com.evreto.dream.console.converters.LanguageConverter;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.User;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.jdesktop.swingx.border.DropShadowBorder;
import org.springframework.util.StringUtils;

public class PrefUserPanel extends AbstractDialogPage {

  private Localizer i18n = Context.getBean(Localizer.class);
  private User user = Context.getUser();
  /**
   * Set only by PrefProperty.setValue and read only by fireButtonEvent. It is never cleared here,
   * so after one edit every later OK saves again.
   */
  private boolean dirty;

  public PrefUserPanel() {
    setTitle(i18n.getString("prefs.PERSONAL"));
    setIcon(Context.getImages().getIcon("/fonts/ion4-ios-contact.16.90.90.90", 32));
  }

  /**
   * initComponents must run first because it creates propertyPane, which the last lines use. The
   * resulting row order is language, email, phone, password, push mode.
   */
  public void lazyInitialize() {
    initComponents();
    setBorder(new DropShadowBorder(Color.black, 8, 0.25f, 20, true, true, true, true));

    List<PrefProperty> list = Lists.newArrayList();
    PrefProperty prop;

    prop = new PrefProperty(0, String.class, i18n.getString("prefs.cat.personal"), i18n.getString("prefs.user.email"), i18n.getString("prefs.user.email.desc"));
    list.add(prop);

    prop = new PrefProperty(1, String.class, i18n.getString("prefs.cat.personal"), i18n.getString("web.prefs.phone"), "");
    list.add(prop);

    prop = new PrefProperty(2, char[].class, i18n.getString("prefs.cat.personal"), i18n.getString("prefs.user.pwd"), i18n.getString("prefs.user.pwd.desc"));
    prop.setConverterContext(PasswordConverter.CONTEXT);
    prop.setEditorContext(PasswordCellEditor.CONTEXT);
    list.add(prop);

    prop = new PrefProperty(3, PushMode.class, i18n.getString("prefs.cat.personal"), i18n.getString("prefs.user.push"), i18n.getString("prefs.user.push.desc"));
    prop.setEditorContext(new EditorContext("PushModes"));
    prop.setConverterContext(EnumConverter.CONTEXT);
    list.add(prop);

    // the language entry goes first in the list
    prop = new PrefProperty(4, Locale.class, i18n.getString("prefs.cat.personal"), i18n.getString("prefs.gen.lang"), i18n.getString("prefs.gen.lang.desc"));
    prop.setEditorContext(new EditorContext("Locales"));
    prop.setConverterContext(LanguageConverter.CONTEXT);
    // Moving the row does not change its index, so index 4 still maps to the language preference
    // in getValue and setValue.
    list.add(0, prop);

    PropertyTableModel<PrefProperty> model = new PropertyTableModel<PrefProperty>(list);

    // Commits a pending cell edit when the table loses focus, so typed text reaches setValue
    // before OK is handled.
    propertyPane.getPropertyTable().putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    propertyPane.getPropertyTable().setModel(model);
    propertyPane.getPropertyTable().expandAll();
  }

  /** Empty, or every address (separated by ';' or ',') well formed. */
  public boolean isEmailValid() {
    String email = user.getEmail();
    if (!StringUtils.hasText(email))
      return true;
    for (String addr : StringUtils.tokenizeToStringArray(email, ";,")) {
      if (!EmailValidator.getInstance().isValid(addr))
        return false;
    }
    return true;
  }

  /** Empty, or an international number: an optional '+', then digits with spaces, dashes or parentheses. */
  public boolean isPhoneValid() {
    String phone = user.getPhone();
    // The whole trimmed string must match: an optional '+', then a digit, then at least four more
    // digits, spaces, parentheses or dashes. "+1 (555) 123" passes, while "12-3" fails because
    // only three characters follow the first digit.
    return !StringUtils.hasText(phone) || phone.trim().matches("\\+?[0-9][0-9 ()-]{4,}");
  }

  @Override
  public void fireButtonEvent(int id, String buttonName) {

    // setValue has already changed the user object in memory, so other buttons leave those edits
    // unsaved but still applied.
    if ("OK".equals(buttonName) && dirty) {
      Context.saveUser();
    }

  }

  class PrefProperty extends Property {

    private int index;

    public PrefProperty(int index, Class<?> clazz, String category, String display, String description) {
      super(display, description, (Class)clazz, category);
      // Every row is editable. index fixes which user field the row is bound to.
      setEditable(true);
      this.index = index;
    }

    @Override
    public Object getValue() {
      switch (index) {
      case 0:
        return user.getEmail();
      case 1:
        return user.getPhone();
      case 2:
        return Password.deobfuscate(user.getPassword());
      case 3:
        return user.getPushMode();
      case 4:
        // The language preference is stored as a string such as "en_US" and is turned into a
        // Locale for the editor.
        return LocaleUtils.toLocale(user.getString(User.PrefNames.language));
      default:
        return null;
      }
    }

    @Override
    public void setValue(Object value) {
      switch (index) {
      case 0:
        String email = value.toString();
        // If any address is invalid, the method returns without storing anything or setting dirty,
        // so the grid shows the old value again. Empty text is stored as entered.
        if (StringUtils.hasText(email)) {
          for (String addr : StringUtils.tokenizeToStringArray(email, ";,")) {
            if (!EmailValidator.getInstance().isValid(addr))
              return;
          }
        }
        user.setEmail(email);
        dirty = true;
        break;
      case 1:
        user.setPhone(value.toString());
        dirty = true;
        break;
      case 2:
        // A null or empty password is ignored, so clearing the field keeps the old password.
        if (value == null || ((char[])value).length == 0)
          return;
        String pass = Password.obfuscate(new String((char[])value));
        if (!pass.equals(user.getPassword())) {
          user.setPassword(pass);
          dirty = true;
        }
        break;
      case 3:
        user.setPushMode((PushMode)value);
        dirty = true;
        break;
      case 4:
        // The locale is written both to the user's preferences and to the client-side properties
        // in its string form.
        user.putPreference(User.PrefNames.language, value);
        ClientPrefs.putProperty(ClientPrefs.LOCALE, value.toString());
        dirty = true;
        break;
      default:
        break;
      }
    }
  }

  /**
   * Nests propertyPane inside panel1, contentPanel and dialogPane. Each uses a single growing cell
   * or the border layout's centre, so the grid fills the page.
   */
  private void initComponents() {
    dialogPane = new JPanel();
    contentPanel = new JPanel();
    panel1 = new JPanel();
    propertyPane = new PropertyPane();
    CellConstraints cc = new CellConstraints();

    // ======== this ========
    setLayout(new BorderLayout());

    // ======== dialogPane ========
    {
      dialogPane.setBorder(Borders.DIALOG_BORDER);
      dialogPane.setLayout(new BorderLayout());

      // ======== contentPanel ========
      {
        contentPanel.setLayout(new FormLayout(
            "default:grow",
            "fill:default:grow"));

        // ======== panel1 ========
        {
          panel1.setLayout(new FormLayout(
              "default:grow",
              "fill:default:grow"));
          propertyPane.setShowToolBar(false);
          panel1.add(propertyPane, cc.xy(1, 1));
        }
        contentPanel.add(panel1, cc.xy(1, 1));
      }
      dialogPane.add(contentPanel, BorderLayout.CENTER);
    }
    add(dialogPane, BorderLayout.CENTER);
  }

  /**
   * These fields stay null until initComponents runs from lazyInitialize.
   */
  private JPanel dialogPane;
  private JPanel contentPanel;
  private JPanel panel1;
  private PropertyPane propertyPane;
}
