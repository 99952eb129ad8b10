package com.evreto.dream.console.views.analysis;

import com.jidesoft.combobox.DateModel;
import com.jidesoft.combobox.DateModelEvent;
import com.jidesoft.combobox.DateModelListener;
import com.jidesoft.combobox.DateSelectionModel;
import com.jidesoft.combobox.DefaultDateModel;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.icons.MaskFilter;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.spinner.SpinnerWheelSupport;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.NullLabel;
import com.jidesoft.swing.NullPanel;
import com.jidesoft.utils.PortingUtils;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.text.JTextComponent;

/**
 * MonthChooserPanel is used to selected a month. It is designed to be used in
 * DatePicker but can be used as a standalone component. It follows the Swing
 * Model-Delegate pattern. {@link com.jidesoft.combobox.DateModel} is the model
 * employed in this component. A different UI can be designed following this
 * model.
 * 
 * It is a JPanel so you can customize its layout by using any layout manager.
 * 
 */
@SuppressWarnings({ "ucd", "rawuse" })
public class CustomMonthChooserPanel extends PopupPanel implements ItemListener, ActionListener, MouseListener,
        MouseWheelListener, DateModelListener {
    private Color _background = UIDefaultsLookup.getColor("TextField.background");
    private Color _foreground = UIDefaultsLookup.getColor("TextField.foreground");
    private java.awt.Font _font = UIDefaultsLookup.getFont("TextField.font");
    private Border _border = BorderFactory.createEmptyBorder(6, 6, 6, 6);

    private Color _yearBackground = UIDefaultsLookup.getColor("InternalFrame.activeTitleBackground");
    private Color _yearForeground = UIDefaultsLookup.getColor("InternalFrame.activeTitleForeground");
    private Border _yearBorder = BorderFactory.createEmptyBorder(4, 4, 4, 4);
    private Border _buttonsBorder = BorderFactory.createEmptyBorder(4, 4, 4, 4);
    private Color _normalDateColor = UIDefaultsLookup.getColor("TextField.foreground");
    private Color _selectedDateForeground = UIDefaultsLookup.getColor("TextField.selectionForeground");
    private Color _selectedDateBackground = UIDefaultsLookup.getColor("TextField.selectionBackground");

    private int _horizontalGap = 5;
    private int _verticalGap = 0;
    private int _cellWidth = 70;
    private int _cellHeight = 25;
    private Border _cellBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    private Border _todayBorder = BorderFactory.createLineBorder(Color.red, 1);
    private int _labelAlignment = SwingConstants.CENTER;

    private boolean _spinnerVisible = false;
    private DateFormat _monthFormatter;
    private DateFormat _yearFormatter;
    private DateFormat _weekFormatter;

    // Helper fields
    private int _todaysYear;
    private int _todaysMonth;
    // The selection is cached here with a 0-based month. Both fields are 0 when nothing is
    // selected.
    private int _selectedYear;
    private int _selectedMonth;
    // Rebuilt on every updateCalendar, and holds the twelve month buttons as keys.
    private HashMap<Component, Date> _dayMap = new HashMap<Component, Date>();
    private Calendar _displayedCalendar;
    private Calendar _todaysCalendar;
    // The cursor moved by the arrow keys and the wheel. It reaches the selection model only when a
    // move stays in range.
    private Calendar _selectedCalendar;

    // UI fields
    private JButton _nextButton;
    private JButton _prevButton;
    private JButton _noneButton;
    private JButton _thisMonthButton;
    private JComponent _yearLabel;
    private JComponent _yearSpinner;
    private JComponent[] _monthLabels = new JComponent[12];
    private JPanel _yearPanel;
    private boolean _showNoneButton = true;
    private boolean _showThisMonthButton = true;
    private boolean _viewOnly;
    private ButtonPanel _buttonPanel;
    public static final String VIEWONLY_PROPERTY = "viewonly";
    // Mutable, and read only when the year panel is built.
    public static int NAVIGATION_BUTTON_HEIGHT = 18;
    public static int NAVIGATION_BUTTON_WIDTH = 20;

    // DateModel
    private DateModel _dateModel;
    boolean _inited = false; // the constructor is complete
    private DateSelectionModelTz _selectionModel;
    private Localizer i18n = Context.getLocalizer();
    private boolean _toggleMode;

    /**
     * Constructs a MonthChooserPanel using the current system locale, with an
     * empty date model.
     * 
     * @see java.util.Locale#getDefault()
     * @see com.jidesoft.combobox.DefaultDateModel
     */
    public CustomMonthChooserPanel() {
        this(new DefaultDateModel(), true);
    }

    /**
     * Constructs a MonthChooserPanel using the current system locale.
     * 
     * @param dateModel
     *            the date model
     * 
     * @see java.util.Locale#getDefault()
     */
    public CustomMonthChooserPanel(DateModel dateModel) {
        this(dateModel, true);
    }

    /**
     * Constructs a MonthChooserPanel using the current system locale, with an
     * empty date model.
     * 
     * @param showNoneButton
     *            show none button.
     * 
     * @see java.util.Locale#getDefault()
     * @see com.jidesoft.combobox.DefaultDateModel
     */
    public CustomMonthChooserPanel(boolean showNoneButton) {
        this(new DefaultDateModel(), showNoneButton);
    }

    /**
     * Constructs a MonthChooserPanel using the specified date model and the
     * current system locale.
     * 
     * @param dateModel
     *            the date model
     * @param showNoneButton
     *            show none button.
     * 
     * @see java.util.Locale#getDefault()
     */
    public CustomMonthChooserPanel(DateModel dateModel, boolean showNoneButton) {
        this(dateModel, showNoneButton, Locale.getDefault());
    }

    /**
     * Constructs a MonthChooserPanel using the specified date model and locale.
     * 
     * @param dateModel
     *            the date model
     * @param showNoneButton
     *            show none button.
     * @param locale
     *            the locale
     */
    public CustomMonthChooserPanel(DateModel dateModel, boolean showNoneButton, Locale locale) {
        // setDateModel must run first because the selection model, the date formatters and every
        // calendar below take their time zone from the date model.
        setDateModel(dateModel);
        _showNoneButton = showNoneButton;
        setSelectionModel(new DefaultDateSelectionModelTz(dateModel.getTimeZone()));
        setLocale(locale);
        initDateFormat(locale);
        // The month buttons and the year label must exist before initCalendar, because it ends in
        // updateCalendar, which writes into them.
        initComponents();
        initCalendar();

        addItemListener(this);
        addMouseWheelListener(this);

        updateCalendar();
        // Set last so that setLocale calls made during construction skip updateCalendar.
        _inited = true;
    }

    public TimeZone getTimeZone() {
        return getDateModel().getTimeZone();
    }

    public void setTimeZone(TimeZone tz) {
        // recalc date + selection time zone
        Date[] dates = getSelectionModel().getSelectedDates();
        TimeZone oldTz = getDateModel().getTimeZone();
        getDateModel().setTimeZone(tz);
        getSelectionModel().setTimeZone(tz);
        // Formatters and calendars are rebuilt so that labels and month boundaries follow the new
        // zone.
        initDateFormat(getLocale());
        initCalendar();
        AnalysisHelper.updateTimeZone(dates, oldTz, tz);
        getSelectionModel().setSelectedDates(dates);
        updateCalendar();
    }

    /**
     * Gets the <code>DateModel</code> associated with this calendar.
     * 
     * @return the value of the <code>dateModel</code> property
     * @see #setDateModel
     * @see com.jidesoft.combobox.DateModel
     */
    public DateModel getDateModel() {
        return _dateModel;
    }

    /**
     * Sets the <code>DateModel</code> associated with this calendar.
     * 
     * @param dateModel
     *            the new <code>DateModel</code>
     * @see #getDateModel
     * @see DateModel
     */
    public void setDateModel(DateModel dateModel) {
        if (_dateModel != dateModel) {
            if (_dateModel != null) {
                removeModeListener();
            }
            _dateModel = dateModel;
            if (_dateModel != null) {
                addModelListener();
            }
        }
    }

    /**
     * Register the default Date model listener.
     */
    protected void addModelListener() {
        _dateModel.addDateModelListener(this);
    }

    /**
     * Unregister the default Date model listener.
     */
    protected void removeModeListener() {
        _dateModel.removeDateModelListener(this);
    }

    /**
     * Process the event fired from the date model.
     * 
     * @param e
     *            the DateModelEvent.
     */
    @Override
    public void dateModelChanged(DateModelEvent e) {
        updateCalendar();
    }

    /**
     * Event handler that resets the day on a mouse click.
     */

    public void mouseClicked(MouseEvent e) {
        if (!isViewOnly()) {
            Object src = e.getSource();
            if (src instanceof Component) {
                Component comp = (Component) src;
                if (_dayMap.containsKey(comp)) {
                    setSelectedDate(_dayMap.get(comp));
                    repaint();
                }
            }
            // Any click elsewhere in the panel closes the year spinner through mousePressed.
            mousePressed(e);
        }
    }

    /**
     * Event handler that shows the spinner for changing years.
     */

    public void mousePressed(MouseEvent e) {
        if (!isViewOnly()) {
            Object src = e.getSource();
            if (src == _yearLabel) {
                showYearSpinner();
            }
            else {
                hideYearSpinner();
            }
        }
    }

    private void showYearSpinner() {
        if (!_spinnerVisible) {
            _yearPanel.remove(_yearLabel);
            try { // in case the spinner string is unparseable
                ((JSpinner)_yearSpinner).setValue(_displayedCalendar.get(Calendar.YEAR));
            }
            catch (NumberFormatException ex0) {
            }
            _yearPanel.add(_yearSpinner);
            // If the top-level window is not focusable, requestFocus on the spinner fails, so the
            // window is made focusable first.
            Container topLevelAncestor = getTopLevelAncestor();
            if (topLevelAncestor != null) {
                if (topLevelAncestor instanceof java.awt.Window) {
                    ((Window)topLevelAncestor).setFocusableWindowState(true);
                }
                topLevelAncestor.setFocusable(true);
            }
            _yearSpinner.requestFocus();
            _yearPanel.revalidate();
            _yearPanel.repaint();
            repaint();
            _spinnerVisible = true;
        }
    }

    private void hideYearSpinner() {
        if (_spinnerVisible) {
            _yearPanel.remove(_yearSpinner);
            _yearPanel.add(_yearLabel);
            // A non-Integer value is dropped. setDisplayedYear also ignores a year outside the
            // model's range, so the year shown may differ from the one typed.
            Object value = ((JSpinner)_yearSpinner).getValue();
            if (value instanceof Integer) {
                setDisplayedYear(((Integer)value).intValue());
                _yearPanel.revalidate();
                _yearPanel.repaint();
                updateCalendar();
            }
            _spinnerVisible = false;
        }

    }


    /**
     * Event handler that shows the spinner for changing years.
     * 
     * @param e
     *            the mouse event.
     */

    public void mouseReleased(MouseEvent e) {
        if (!isViewOnly()) {
            Object src = e.getSource();
            if (src == _yearLabel) {
                showYearSpinner();
            }
        }
    }


    
    public void mouseEntered(MouseEvent e) {
    }

    
    public void mouseExited(MouseEvent e) {
    }

    
    // A negative amount goes back, and zero counts as forward. Holding the menu shortcut key steps
    // by a year instead of a month.
    public void mouseWheelMoved(MouseWheelEvent e) {
        int scrollAmount = e.getUnitsToScroll();
        boolean prev = scrollAmount < 0;
        if (prev) {
            if (JideSwingUtilities.isMenuShortcutKeyDown(e)) {
                prevYear();
            }
            else {
                prevMonth();
            }
        }
        else {
            if (JideSwingUtilities.isMenuShortcutKeyDown(e)) {
                nextYear();
            }
            else {
                nextMonth();
            }
        }
    }

    /**
     * Enables mouse wheel; i.e. going to next/previous month when the wheel is
     * scrolled.
     * 
     * @see #disableMouseWheel()
     */
    public void enableMouseWheel() {
        // The listener is removed first so repeated calls never register it twice.
        removeMouseWheelListener(this);
        addMouseWheelListener(this);
    }

    /**
     * Disables mouse wheel; i.e. going to next/previous month when the wheel is
     * scrolled.
     * 
     * @see #enableMouseWheel()
     */
    public void disableMouseWheel() {
        removeMouseWheelListener(this);
    }

    /**
     * Event handler for the month labels, month menu items and the navigation
     * and selection buttons.
     * 
     * @param e
     *            the action event.
     */

    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        if (!(src instanceof Component)) {
            return;
        }
        Component comp = (Component) src;
        if (_dayMap.containsKey(comp)) {
            setSelectedDate(_dayMap.get(comp));
            _selectedCalendar = getSelectedCalendar();
            changeSelectedCalender();
            updateCalendar();
        }
        else if (src instanceof JMenuItem) {
            // The item's position among its parent's children is the month index, so the menu must
            // list the twelve months in order starting at January.
            Container parent = ((JMenuItem) src).getParent();
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component component = parent.getComponent(i);
                if (component == src) {
                    _displayedCalendar.set(Calendar.MONTH, i);
                    updateCalendar();
                    return;
                }
            }
        }
        else if (src == _prevButton) {
            // The arrows change only the displayed year, and the selection stays.
            hideYearSpinner();
            _displayedCalendar.roll(Calendar.YEAR, -1);
            updateCalendar();
        }
        else if (src == _nextButton) {
            hideYearSpinner();
            _displayedCalendar.roll(Calendar.YEAR, 1);
            updateCalendar();
        }
        else if (src == _noneButton) {
            hideYearSpinner();
            setSelectedDate(null);
        }
        else if (src == _thisMonthButton) {
            hideYearSpinner();
            // Selects the 1st of the current month as captured by initCalendar at construction or
            // at the last time zone change.
            setSelectedCalendar(_todaysCalendar);
        }
    }

    // Only the year and month come from the cached fields, and the day and time keep the current
    // clock values. With nothing selected both fields are 0.
    Calendar getSelectedDateInMemory() {
        Calendar calendar = Calendar.getInstance(getTimeZone());
        calendar.set(Calendar.YEAR, _selectedYear);
        calendar.set(Calendar.MONTH, _selectedMonth);
        return calendar;
    }


    /**
     * Gets the selected date.
     * 
     * @return Date
     */
    public Date getSelectedDate() {
        if (getSelectedCalendar() != null) {
            return getSelectedCalendar().getTime();
        }
        else {
            return null;
        }
    }

    /**
     * Gets the selected calendar. It is a cloned Calendar object.
     * 
     * @return Calendar object. It is a cloned Calendar object.
     */
    public Calendar getSelectedCalendar() {
        // A Calendar result is cloned and a Date result is wrapped in a new calendar in the
        // panel's zone, so callers may modify what they get. Anything else, including no
        // selection, gives null.
        Object object = getSelectedObject();
        if (object instanceof Calendar) {
            return (Calendar) ((Calendar) object).clone();
        }
        else if (object instanceof Date) {
            Calendar cal = Calendar.getInstance(getTimeZone());
            cal.setTime((Date) object);
            return cal;
        }
        else {
            return null;
        }
    }

    /**
     * Sets the selected date.
     * 
     * @param selectedDate
     */
    public void setSelectedDate(Date selectedDate) {
        if (selectedDate == null) {
            setSelectedObject(null);
            setSelectedCalendar(null);
        }
        else {
            // setTime replaces every field of this calendar, so the date is kept exactly as given.
            // The calendar only supplies the panel's time zone.
            Calendar calendar = getMonthCalendar();
            calendar.setTime(selectedDate);
            setSelectedCalendar(calendar);
        }
    }

    // Returns the 1st of the current month at 00:00:00.000 in the panel's time zone. On 17 March
    // at 14:35 that is 1 March at 00:00. HOUR_OF_DAY is set after HOUR, so the hour is 0 whatever
    // the AM/PM field says.
    protected Calendar getMonthCalendar() {
        Calendar instance = Calendar.getInstance(getTimeZone());
        instance.set(Calendar.DATE, 1);
        instance.set(Calendar.HOUR, 0);
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        return instance;
    }

    protected void updateMonthCalendar(Calendar calendar) {
        calendar.set(Calendar.DATE, 1);
    }

    /**
     * Changes the selected calendar. If the calendar represents a date that is
     * not valid as defined in the DateModel, then the calendar will not be set.
     * 
     * @param selectedCalendar
     *            the calendar to be selected. You can pass in null.
     */
    public void setSelectedCalendar(Calendar selectedCalendar) {
        // A date the model rejects is ignored without notice. null also goes through the model's
        // isValidDate before the selection is cleared.
        if (_dateModel.isValidDate(selectedCalendar)) {
            if (selectedCalendar != null) {
                getSelectionModel().setSelectedDate(selectedCalendar.getTime());
                // A clone is stored so later changes by the caller do not alter the selection.
                setSelectedObject(selectedCalendar.clone());
            }
            else {
                getSelectionModel().setSelectedDate(null);
                getSelectionModel().clearSelection();
                setSelectedObject(null);
            }
        }
    }

    private void commit() {
        hideYearSpinner();
        // Enter makes the month reached by navigation the selected calendar, rebuilt in the
        // panel's zone.
        Date selectedDate = _selectedCalendar.getTime();
        if (selectedDate != null) {
            Calendar calendar = Calendar.getInstance(getTimeZone());
            calendar.setTime(selectedDate);
            setSelectedCalendar(calendar);
        }
        else {
            setSelectedCalendar(null);
        }
    }


    /**
     * Sets the displayed year.
     * 
     * @param year
     *            the year number
     * @return true if it has been set. It may return false if the year is out
     *         of the range defined by the date model.
     */
    public boolean setDisplayedYear(int year) {
        // The calendar starts from the current month, so only the year changes. A year outside the
        // model's range returns false and leaves the display as it was, e.g. 2030 with a model
        // ending in 2025.
        Calendar calendar = getMonthCalendar();
        calendar.set(Calendar.YEAR, year);
        if (_dateModel.yearInRange(calendar)) {
            _displayedCalendar = calendar;
            updateCalendar();
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Event handler that resets the day when the day model's selected item has
     * changed.
     * 
     * @param e
     *            an ItemEvent
     */
    public void itemStateChanged(ItemEvent e) {
        // Only SELECTED events are handled. With no selection the cached year and month reset to
        // 0. Otherwise the keyboard cursor and the shown year follow the new selection.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (getSelectedCalendar() == null) {
                _selectedYear = 0;
                _selectedMonth = 0;
            }
            else {
                _selectedCalendar = getSelectedCalendar();
                changeSelectedCalender();
                setDisplayedYear(_selectedCalendar.get(Calendar.YEAR));
            }
            updateCalendar();
        }

    }

    /**
     * Creates a panel containing the month buttons.
     * 
     * @return the month panel
     */
    protected Component createMonthsPanel() {
        JPanel panel = createPanel(new BorderLayout());
        panel.add(createMonthPanel(), BorderLayout.CENTER);
        panel.setBackground(_background);
        panel.setForeground(_foreground);
        return panel;
    }

    /**
     * Creates a sub panel for the panel containing the month buttons.
     * 
     * @return the month panel
     */
    protected Component createMonthPanel() {
        // Four rows of three months. The _monthLabels index equals the month index that
        // updateCalendar assigns.
        JPanel panel = createPanel(new GridLayout(4, 3, _horizontalGap, _verticalGap));
        for (int i = 0; i < _monthLabels.length; i++) {
            _monthLabels[i] = createMonthLabel(i);
            panel.add(_monthLabels[i]);
        }
        panel.setBackground(_background);
        panel.setForeground(_foreground);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        return panel;
    }

    // Cells never go below 70 x 25. A button preferring 50 x 20 gets 70 x 25, and one preferring
    // 90 x 20 gets 90 x 25.
    private Dimension getPreferredCellSize(AbstractButton button) {
        Dimension d = BasicGraphicsUtils.getPreferredButtonSize(button, button.getIconTextGap());

        if (d.width < _cellWidth) {
            d.width = _cellWidth;
        }
        if (d.height < _cellHeight) {
            d.height = _cellHeight;
        }
        return d;
    }


    /**
     * Creates a component to represent a month on the panel
     * 
     * @param i
     *            the month index
     * @return the component
     */
    protected JComponent createMonthLabel(int i) {
        // The text "0" is a placeholder that updateCalendar replaces with the month name.
        JideButton button = new JideButton("0") {
            @Override
            public Dimension getPreferredSize() {
                return getPreferredCellSize(this);
            }
        };
        button.setHorizontalAlignment(_labelAlignment);
        button.addMouseListener(selectionMouseListener);
        button.addMouseMotionListener(selectionMouseListener);
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (!isViewOnly()) {
                    Object src = e.getSource();
                    // Single-selection mode needs a double click. Other modes react to a single
                    // left click on a month.
                    if ((getSelectionModel().getSelectionMode() != DateSelectionModel.SINGLE_SELECTION || e
                            .getClickCount() == 2) && _dayMap.containsKey((Component) src) && SwingUtilities.isLeftMouseButton(e)) {
                        Date selectedDate = _dayMap.get((Component) src);
                        // Toggle mode or the menu shortcut key adds or removes the month. Shift
                        // extends from the anchor, except in toggle mode.
                        changeSelection(selectedDate, isToggleMode() || JideSwingUtilities.isMenuShortcutKeyDown(e),
                                !isToggleMode() && (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0);

                        // In multiple-selection modes a double click also sets the selected
                        // calendar. Single-selection mode already does so in changeSelectionModel.
                        if (e.getClickCount() == 2 && !isSingleClickToSelect()) {
							// choose this month. First check if selected date is null
                            // if so, set it to be today
                            if (selectedDate == null) {
								selectedDate = getDateModel().createCalendarInstance()
                                        .getTime();
                            }
                            Calendar calendar1 = getDateModel().createCalendarInstance();
                            if (selectedDate != null) {
                                calendar1.setTime(selectedDate);
                            }
                            setSelectedCalendar(calendar1);
                        }
                        requestFocus();
                    }
                }
            }
        });
        button.setBackground(_background);
        button.setForeground(_foreground);

        button.setBorder(_cellBorder);
        // A null font makes the button use its parent's font.
        button.setFont(null);
        return button;
    }

    // Returns null for editors not derived from DefaultEditor, and the caller then skips the text
    // field setup.
    protected JTextField getTextField(JSpinner spinner) {
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor) editor).getTextField();
        }
        else {
            System.err.println("Unexpected editor type: " + spinner.getEditor().getClass()
                    + " isn't a descendent of DefaultEditor");
            return null;
        }
    }

    /**
     * Creates a panel to increment/decrement the year.
     * 
     * @return the panel
     */
    protected Component createYearPanel() {
        _yearLabel = createYearLabel();
        // Clicking the year label swaps it for the spinner through mousePressed and mouseReleased.
        _yearLabel.addMouseListener(this);

        // create spinner with year model
        SpinnerModel yearModel = new SpinnerNumberModel(getMonthCalendar().get(Calendar.YEAR), 1900, 2100, 1);
        _yearSpinner = new JSpinner(yearModel);
        SpinnerWheelSupport.installMouseWheelSupport((JSpinner) _yearSpinner);
        _yearSpinner.setFont(getFont());
        ((JSpinner) _yearSpinner).setEditor(new JSpinner.NumberEditor((JSpinner) _yearSpinner, "#"));
        _yearSpinner.setBorder(BorderFactory.createEmptyBorder());
        _yearSpinner.setForeground(_yearForeground);
        _yearSpinner.setBackground(_yearBackground);
        JTextField ftf = getTextField((JSpinner) _yearSpinner);
        if (ftf != null) {
            ftf.setBorder(BorderFactory.createEmptyBorder());
            ftf.setColumns(3);
            ftf.setHorizontalAlignment(JTextField.RIGHT);
            ftf.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Enter in the spinner's field closes the spinner and applies the typed year.
                    if (e.getKeyChar() == '\n') {
                        hideYearSpinner();
                    }
                }
            });
        }
        ((JSpinner) _yearSpinner).addChangeListener(new ChangeListener() {
            // Every spinner step updates the displayed year immediately, before the spinner is
            // closed.
            public void stateChanged(ChangeEvent e) {
                Object value = ((JSpinner) _yearSpinner).getValue();
                if (value instanceof Integer) {
                    setDisplayedYear(((Integer) value).intValue());
                    updateCalendar();
                }
            }
        });

        _yearPanel = createPanel(new FlowLayout());
        _yearPanel.setOpaque(false);
        _yearPanel.add(_yearLabel);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setFont(null);
        _prevButton = new JideButton(new ImageIcon(MaskFilter.createImage(JideIconsFactory.getImageIcon("jide/direction_left.gif").getImage(),
                Color.BLACK, _yearForeground)));
        // The navigation sizes are read only here, so changing the static fields affects only
        // panels built afterwards.
        _prevButton.setPreferredSize(new Dimension(NAVIGATION_BUTTON_WIDTH, NAVIGATION_BUTTON_HEIGHT));
        PortingUtils.removeFocus(_prevButton);
        _prevButton.addActionListener(this);
        JPanel buttonPanel = JideSwingUtilities.createCenterPanel(_prevButton);
        buttonPanel.setOpaque(false);
        panel.add(buttonPanel, BorderLayout.BEFORE_LINE_BEGINS);

        _nextButton = new JideButton(new ImageIcon(MaskFilter.createImage(JideIconsFactory.getImageIcon("jide/direction_right.gif")
                .getImage(), Color.BLACK, _yearForeground)));
        _nextButton.setPreferredSize(new Dimension(NAVIGATION_BUTTON_WIDTH, NAVIGATION_BUTTON_HEIGHT));
        PortingUtils.removeFocus(_nextButton);
        _nextButton.addActionListener(this);
        buttonPanel = JideSwingUtilities.createCenterPanel(_nextButton);
        buttonPanel.setOpaque(false);
        panel.add(buttonPanel, BorderLayout.AFTER_LINE_ENDS);

        panel.add(_yearPanel, BorderLayout.CENTER);

        // View-only at construction hides the year arrows. setViewOnly keeps them in step
        // afterwards.
        _prevButton.setVisible(!isViewOnly());
        _nextButton.setVisible(!isViewOnly());
        panel.setBorder(_yearBorder);
        panel.setBackground(_yearBackground);
        panel.setForeground(_yearForeground);
        return panel;
    }

    /**
     * Creates a panel with "This month" and "None" buttons.
     * 
     * @return the panel
     */
    protected Component createButtonPanel() {
        // After a look-and-feel change, font and colors are reset to null so the buttons inherit
        // them from the surrounding panel.
        _buttonPanel = new ButtonPanel() {
            @Override
            public void updateUI() {
                super.updateUI();
                clearAttribute();
            }

            private void clearAttribute() {
                setFont(null);
                setBackground(null);
                setForeground(null);
            }
        };

        _thisMonthButton = new JButton(i18n.getString("CustomMonthChooserPanel.Date.thismonth"));
        _thisMonthButton.setName("Date.thismonth");
        _thisMonthButton.addActionListener(this);
        _buttonPanel.addButton(_thisMonthButton);

        _noneButton = new JButton(i18n.getString("CustomMonthChooserPanel.Date.none"));
        _noneButton.setName("Date.none");
        _noneButton.addActionListener(this);
        _buttonPanel.addButton(_noneButton);

        JPanel panel = createPanel(new FlowLayout());
        panel.add(_buttonPanel);
        panel.setBorder(_buttonsBorder);
        panel.setBackground(_background);
        panel.setForeground(_foreground);
        updateButtons();
        // Non-opaque so that the background of this panel shows through.
        JideSwingUtilities.setOpaqueRecursively(panel, false);
        return panel;
    }

    /**
     * Initialize presentation and reset all calandars.
     */
    protected void initCalendar() {
        _todaysCalendar = getMonthCalendar();
        _todaysYear = _todaysCalendar.get(Calendar.YEAR);
        _todaysMonth = _todaysCalendar.get(Calendar.MONTH);

        setSelectedDate(null);
        _selectedCalendar = getMonthCalendar();
        _selectedYear = 0;
        _selectedMonth = 0;
        setDisplayedYear(_selectedCalendar.get(Calendar.YEAR));
    }

    @Override
    public void updateUI() {
        super.updateUI();

        setBorder(_border);
        setBackground(_background);
        setForeground(_foreground);
        setFont(_font);
    }

    /**
     * Initialize all components.
     */
    protected void initComponents() {
        setLayout(new BorderLayout(6, 6));
        setBorder(_border);
        setBackground(_background);
        setForeground(_foreground);
        setFont(_font);

        this.add(createYearPanel(), BorderLayout.BEFORE_FIRST_LINE);
        this.add(createMonthsPanel(), BorderLayout.CENTER);
        // The button panel is created only when the None button is shown at construction.
        // Otherwise _buttonPanel stays null and the show-button setters just store their flag.
        if (_showNoneButton) {
        	this.add(createButtonPanel(), BorderLayout.AFTER_LAST_LINE);
        }
        setRequestFocusEnabled(true);
        setFocusable(true);
        registerKeyStrokes();

        applyComponentOrientation(getComponentOrientation());

    }

    /**
     * Updates the presentation of MonthChooserPanel.
     */
    protected void updateCalendar() {
        if (_displayedCalendar == null) {
            _displayedCalendar = getMonthCalendar();
        }
        else if (!getDateModel().monthInRange(_displayedCalendar)) {
            // A displayed month outside the model's range is replaced by the model's maximum or
            // minimum date. A model with no bound on the exceeded side leaves the display as it
            // was.
            if (getDateModel().getMaxDate() != null && _displayedCalendar.getTimeInMillis() > getDateModel().getMaxDate().getTimeInMillis()) {
                _displayedCalendar = getDateModel().getMaxDate();
            }
            else if (getDateModel().getMinDate() != null && _displayedCalendar.getTimeInMillis() < getDateModel().getMinDate().getTimeInMillis()) {
                _displayedCalendar = getDateModel().getMinDate();
            }
        }

        updateYearLabel(_yearLabel, _displayedCalendar);

        // start at January with the day set back to 1, so rolling through the months never skips a shorter month
        _displayedCalendar.set(Calendar.MONTH, 0);
        updateMonthCalendar(_displayedCalendar);
        for (int i = 0; i < 12; i++) {
            // Each month button maps to the 1st of its month in the displayed year. Clicks, drags
            // and selection checks all look dates up here, so the index of a button must match its
            // month index.
            _dayMap.put(_monthLabels[i], _displayedCalendar.getTime());
            boolean isSelected = isDateSelected(_displayedCalendar);
            boolean isToday = isToday(_displayedCalendar);
            updateMonthLabel(_monthLabels[i], _displayedCalendar, isSelected, isToday);
            // roll changes only the month and leaves the year alone, so after twelve steps the
            // calendar is back at January of the displayed year. add would carry into the next
            // year and leave the display one year ahead.
            _displayedCalendar.roll(Calendar.MONTH, 1);
            updateMonthCalendar(_displayedCalendar);
        }

        invalidate();
    }

    private JPanel createPanel(LayoutManager layoutManager) {
        JPanel panel = new NullPanel(layoutManager);
        panel.addMouseListener(this);
        return panel;
    }

    /**
     * The panel's displays can be toggled via setViewOnly.
     * @return
     */
    public boolean isViewOnly() {
        return _viewOnly;
    }

    /**
     * The panel's displays can be toggled via setViewOnly.
     * @param viewOnly
     */
    public void setViewOnly(boolean viewOnly) {
        boolean oldViewOnly = _viewOnly;
        if (oldViewOnly != viewOnly) {
            _viewOnly = viewOnly;
            firePropertyChange(VIEWONLY_PROPERTY, oldViewOnly, _viewOnly);
            // toggle off all visible UI
            if (_nextButton != null) {
                _nextButton.setVisible(!viewOnly);
            }
            if (_prevButton != null) {
                _prevButton.setVisible(!viewOnly);
            }
            if (_buttonPanel != null) {
                _buttonPanel.setVisible(!viewOnly);
                // The enclosing panel is hidden too, so its border space goes with it.
                _buttonPanel.getParent().setVisible(!viewOnly);
            }

            revalidate();
            // Redrawing drops the selection and current-month marks in view-only mode.
            updateCalendar();
        }

    }

    /**
     * Updates the Day of Week header label.
     * 
     * @param dayOfWeekLabel
     *            the component represents the day of week header label. It is
     *            either a JLabel or JTextField
     * @param calendar
     *            the calendar
     */
    protected void updateDayOfWeekLabel(JComponent dayOfWeekLabel, Calendar calendar) {
        if (dayOfWeekLabel instanceof JLabel) {
            ((JLabel) dayOfWeekLabel).setText(_weekFormatter.format(calendar.getTime()));
        }
        else if (dayOfWeekLabel instanceof JTextComponent) {
            ((JTextComponent) dayOfWeekLabel).setText(_weekFormatter.format(calendar.getTime()));
        }
    }

    /**
     * Updates the month label.
     * 
     * @param monthLabel
     *            the component represents the month label
     * @param date
     *            the calendar
     * @param isSelected
     *            true if it is selected
     * @param isToday
     *            true if it is today
     */
    protected void updateMonthLabel(JComponent monthLabel, Calendar date, boolean isSelected, boolean isToday) {
        if (monthLabel instanceof JLabel) {
            ((JLabel) monthLabel).setText(_monthFormatter.format(date.getTime()));
        }
        else if (monthLabel instanceof AbstractButton) {
            ((AbstractButton) monthLabel).setText(_monthFormatter.format(date.getTime()));
        }
        else if (monthLabel instanceof JTextComponent) {
            ((JTextComponent) monthLabel).setText(String.valueOf(date.get(Calendar.MONTH)));
        }

        // View-only mode shows no selection and no current-month border.
        if (isViewOnly()) {
            isSelected = false;
            isToday = false;
        }
        // Months the model rejects are disabled, greyed and never shown as selected.
        if (!_dateModel.isValidDate(date)) {
            // disable the button
            monthLabel.setEnabled(false);
            monthLabel.setBackground(new Color(230, 230, 230));
            if (monthLabel instanceof AbstractButton) {
                ((AbstractButton) monthLabel).setSelected(false);
            }
        }
        else {
            monthLabel.setEnabled(true);
            if (isSelected) {
                if (monthLabel instanceof AbstractButton) {
                    ((AbstractButton) monthLabel).setSelected(isSelected);
                }
                else {

                    monthLabel.setBackground(_selectedDateBackground);
                    monthLabel.setForeground(_selectedDateForeground);
                }
            }
            else {
                if (monthLabel instanceof AbstractButton) {
                    ((AbstractButton) monthLabel).setSelected(isSelected);
                }
                else {
                    monthLabel.setBackground(_background);
                    monthLabel.setForeground(_normalDateColor);
                }
            }
        }

        // The red border marks the current month.
        if (isToday) {
            monthLabel.setBorder(_todayBorder);
        }
        else {
            monthLabel.setBorder(_cellBorder);
        }
    }

    /**
     * Updates the year label.
     * 
     * @param yearLabel
     *            the component represents the year label. It is either a JLabel
     *            or JTextField
     * @param calendar
     *            the calendar
     */
    protected void updateYearLabel(JComponent yearLabel, Calendar calendar) {
        if (yearLabel instanceof JLabel) {
            ((JLabel) yearLabel).setText(_yearFormatter.format(_displayedCalendar.getTime()));
        }
    }

    /**
     * Creates a JLabel to represent a year.
     * 
     * @return
     */
    protected JComponent createYearLabel() {
        // The placeholder is replaced by the year in updateCalendar.
        return new NullLabel("0000");
    }

    // add carries into the year, so January 2024 becomes December 2023. An out-of-range result is
    // undone and the user is notified, and the selection and display stay unchanged.
    private void prevMonth() {
        hideYearSpinner();
        _selectedCalendar.add(Calendar.MONTH, -1);
        if (isMonthOutOfRange(_selectedCalendar)) {
            _selectedCalendar.add(Calendar.MONTH, 1);
            return;
        }
        // Only an accepted move reaches the selection model and brings its year on screen.
        changeSelectedCalender();
        setDisplayedYear(_selectedCalendar.get(Calendar.YEAR));
    }

    private void nextMonth() {
        hideYearSpinner();
        _selectedCalendar.add(Calendar.MONTH, 1);
        if (isMonthOutOfRange(_selectedCalendar)) {
            _selectedCalendar.add(Calendar.MONTH, -1);
            return;
        }
        changeSelectedCalender();
        setDisplayedYear(_selectedCalendar.get(Calendar.YEAR));
    }

    // Three months is one grid row. From February 2024 this lands on November 2023.
    private void prevSeason() {
        hideYearSpinner();
        _selectedCalendar.add(Calendar.MONTH, -3);
        if (isMonthOutOfRange(_selectedCalendar)) {
            _selectedCalendar.add(Calendar.MONTH, 3);
            return;
        }
        changeSelectedCalender();
        setDisplayedYear(_selectedCalendar.get(Calendar.YEAR));
    }

    private void nextSeason() {
        hideYearSpinner();
        _selectedCalendar.add(Calendar.MONTH, 3);
        if (isMonthOutOfRange(_selectedCalendar)) {
            _selectedCalendar.add(Calendar.MONTH, -3);
            return;
        }
        changeSelectedCalender();
        setDisplayedYear(_selectedCalendar.get(Calendar.YEAR));
    }

    private void prevYear() {
        hideYearSpinner();
        _selectedCalendar.add(Calendar.YEAR, -1);
        if (isMonthOutOfRange(_selectedCalendar)) {
            _selectedCalendar.add(Calendar.YEAR, 1);
            return;
        }
        changeSelectedCalender();
        setDisplayedYear(_selectedCalendar.get(Calendar.YEAR));
    }

    private void nextYear() {
        hideYearSpinner();
        _selectedCalendar.add(Calendar.YEAR, 1);
        if (isMonthOutOfRange(_selectedCalendar)) {
            _selectedCalendar.add(Calendar.YEAR, -1);
            return;
        }
        changeSelectedCalender();
        setDisplayedYear(_selectedCalendar.get(Calendar.YEAR));
    }

    // Jumps to January of the same year. If that month is outside the model's range, the model's
    // minimum date is used instead.
    private void firstMonth() {
        hideYearSpinner();
        _selectedCalendar.set(Calendar.MONTH, _selectedCalendar.getActualMinimum(Calendar.MONTH));
        if (isMonthOutOfRange(_selectedCalendar)) {
            _selectedCalendar = _dateModel.getMinDate();
        }
        changeSelectedCalender();
        setDisplayedYear(_selectedCalendar.get(Calendar.YEAR));
    }

    // Jumps to December of the same year. If that month is outside the model's range, the model's
    // maximum date is used instead.
    private void lastMonth() {
        hideYearSpinner();
        _selectedCalendar.set(Calendar.MONTH, _selectedCalendar.getActualMaximum(Calendar.MONTH));
        if (isMonthOutOfRange(_selectedCalendar)) {
            _selectedCalendar = _dateModel.getMaxDate();
        }
        changeSelectedCalender();
        setDisplayedYear(_selectedCalendar.get(Calendar.YEAR));
    }

    protected void registerKeyStrokes() {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets these keys work while focus is on any child of
        // the panel, not only on the panel itself.
        registerKeyboardAction(new AbstractAction() {

			private static final long serialVersionUID = -8247297922204714531L;

			public void actionPerformed(ActionEvent e) {
                prevMonth();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        registerKeyboardAction(new AbstractAction() {
			private static final long serialVersionUID = 3565852826159995687L;

			public void actionPerformed(ActionEvent e) {
                nextMonth();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Up and Down move by three months. That is one row of the 4 x 3 month grid, so the
        // selection moves vertically.
        registerKeyboardAction(new AbstractAction() {
			private static final long serialVersionUID = -5072751162756155084L;

			public void actionPerformed(ActionEvent e) {
                prevSeason();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        registerKeyboardAction(new AbstractAction() {
			private static final long serialVersionUID = -6103410982451047429L;

			public void actionPerformed(ActionEvent e) {
                nextSeason();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        registerKeyboardAction(new AbstractAction() {
			private static final long serialVersionUID = -8988153852759059530L;

			public void actionPerformed(ActionEvent e) {
                prevYear();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        registerKeyboardAction(new AbstractAction() {
			private static final long serialVersionUID = 9194558310165823351L;

			public void actionPerformed(ActionEvent e) {
                nextYear();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        registerKeyboardAction(new AbstractAction() {
			private static final long serialVersionUID = 6900079802750207259L;

			public void actionPerformed(ActionEvent e) {
                firstMonth();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        registerKeyboardAction(new AbstractAction() {
			private static final long serialVersionUID = -1028437496809349369L;

			public void actionPerformed(ActionEvent e) {
                lastMonth();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Enter turns the month reached with the keys into the selected calendar.
        registerKeyboardAction(new AbstractAction() {
			private static final long serialVersionUID = 7271057711901809362L;

			public void actionPerformed(ActionEvent e) {
                commit();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    // The cached year and month feed the property events fired after the selection model is
    // updated. Equal old and new values fire nothing. With no earlier selection, the old values
    // are 0 and 0.
    private void changeSelectedCalender() {
        int oldYear = _selectedYear;
        int oldMonth = _selectedMonth;
        _selectedYear = _selectedCalendar.get(Calendar.YEAR);
        _selectedMonth = _selectedCalendar.get(Calendar.MONTH);

        getSelectionModel().setSelectedDate(_selectedCalendar.getTime());

        firePropertyChange("selectedYear", oldYear, _selectedYear);
        firePropertyChange("selectedMonth", oldMonth, _selectedMonth);
    }

    /**
     * Update buttons according to the corresponding boolean fields.
     */
    protected void updateButtons() {
    	// Needs _buttonPanel, so it runs only from createButtonPanel or after the null checks in
    	// the setters. With both buttons off the panel is hidden. Otherwise its visibility follows
    	// view-only.
    	if (!isShowThisMonthButton()) {
            _buttonPanel.removeButton(_thisMonthButton);
        }
        else {
            _buttonPanel.addButton(_thisMonthButton);
    	}

    	if (!isShowNoneButton()) {
            _buttonPanel.removeButton(_noneButton);
        }
        else {
            _buttonPanel.addButton(_noneButton);

        }
        if (!isShowNoneButton() && !isShowThisMonthButton()) {
			_buttonPanel.setVisible(false);
        }
        else {
			_buttonPanel.setVisible(!isViewOnly());
        }
    }

    /**
     * Checks if "None" button is visible. See also {@link #setShowNoneButton(boolean)}.
     * 
     * @return true if "None" button is visible; otherwise false.
     */
    public boolean isShowNoneButton() {
        return _showNoneButton;
    }

    /**
     * Sets if "None" button is visible. By default it is visible.
     * 
     * @param showNoneButton
     *            true or false.
     */
    public void setShowNoneButton(boolean showNoneButton) {
        _showNoneButton = showNoneButton;

        if (_buttonPanel != null) {
			updateButtons();
        }
    }

    /**
     * Checks if "this month" button is visible. See also {@link #setShowThisMonthButton(boolean)}.
     * 
     * @return true if "this month" button is visible; otherwise false.
     */
    public boolean isShowThisMonthButton() {
        return _showThisMonthButton;
    }

    /**
     * Sets if "this month" button is visible. By default it is visible.
     * 
     * @param showThisMonthButton
     *            true or false.
     */
    public void setShowThisMonthButton(boolean showThisMonthButton) {
        _showThisMonthButton = showThisMonthButton;

        if (_buttonPanel != null) {
			updateButtons();
        }
    }


    /**
     * Checks if this date is a selected date in the selection model.
     * 
     * @param calendar
     *            the calendar representing the date
     * @return true if that date is selected.
     */
    protected boolean isDateSelected(Calendar calendar) {
        return getSelectionModel().isSelectedDate(calendar.getTime());
    }

    /**
     * Checks if this month is the same month of today. It is what it means here
     * for today.
     * 
     * @param calendar
     * @return
     */
    protected boolean isToday(Calendar calendar) {
        // Any date in the current month counts. The current month is fixed when initCalendar last
        // ran, so a panel kept open past the end of the month still marks the old month.
        return calendar.get(Calendar.YEAR) == _todaysYear
                && calendar.get(Calendar.MONTH) == _todaysMonth;
    }

    /**
     * Initializes the date formatters based on the locale.
     * 
     * @param locale
     */
    protected void initDateFormat(Locale locale) {
        // All three formatters use the panel's time zone so that the names match the calendars
        // built by getMonthCalendar.
        _monthFormatter = AnalysisHelper.getDateFormat("MMMM", locale, getTimeZone());
        _yearFormatter = AnalysisHelper.getDateFormat("yyyy", locale, getTimeZone());
        _weekFormatter = AnalysisHelper.getDateFormat("E", locale, getTimeZone());
    }

    @Override
    public void setLocale(Locale locale) {
        super.setLocale(locale);
        initDateFormat(locale);
        if (_inited && _dayMap != null) {
            // we need to check _dayMap because the setLocale method could be called in constructor, when dayMap has not been initialized yet
            updateCalendar();
        }
    }

    protected boolean isMonthOutOfRange(Calendar calendar) {
        // Notifies the user whenever it returns true.
        if (_dateModel.monthInRange(calendar)) {
            return false;
        }
        else {
            PortingUtils.notifyUser();
            return true;
        }
    }

    /**
     * Gets the date to display.
     * 
     * @return
     */
    public Calendar getDisplayedCalendar() {
        // Returns the keyboard cursor _selectedCalendar itself, not _displayedCalendar and not a
        // copy. Changing it moves the point where the arrow keys continue from.
        return _selectedCalendar;
    }

    /**
     * Gets the date formatter used for month label.
     * 
     * @return
     */
    public DateFormat getMonthFormatter() {
        return _monthFormatter;
    }

    /**
     * Sets the date formatter used for month label.
     * 
     * @param monthFormatter
     */
    public void setMonthFormatter(DateFormat monthFormatter) {
        _monthFormatter = monthFormatter;
        updateCalendar();
    }

    public DateSelectionModelTz getSelectionModel() {
        return _selectionModel;
    }

    public void setSelectionModel(DateSelectionModelTz selectionModel) {
        if (selectionModel == null) {
            throw new IllegalArgumentException("null model");
        }
        // An equal model is ignored, so no event fires and nothing is repainted.
        if (!selectionModel.equals(_selectionModel)) {
            DateSelectionModel oldSelectionModel = _selectionModel;
            _selectionModel = selectionModel;
            firePropertyChange("dateSelectionModel", oldSelectionModel, selectionModel);
            repaint();
            revalidate();
        }
    }

    public Calendar changeSelection(Date date, boolean toggle, boolean extend) {
        Calendar calendar = getDateModel().createCalendarInstance();
        // A null date leaves the calendar as the date model creates it. A rejected date returns
        // null and changes nothing.
        if (date != null) {
            calendar.setTime(date);
        }

        if (getDateModel().isValidDate(calendar)) {
            changeSelectionModel(calendar.getTime(), toggle, extend);
            updateCalendar();
            repaint();
            return calendar;
        }
        return null;
    }

    private void changeSelectionModel(Date date, boolean toggle, boolean extend) {
        // The adjusting flag brackets the change so that listeners can treat it as one update.
        getSelectionModel().setValueIsAdjusting(true);
        // Extend with toggle adds the range from the anchor to the date, and extend alone replaces
        // the selection with that range. Toggle alone flips the one date, and neither selects just
        // this date.
        if (extend) {
            if (toggle) {
                getSelectionModel().addSelectionInterval(getSelectionModel().getAnchorSelectionDate(),
                        date);
            }
            else {
                getSelectionModel().setSelectionInterval(getSelectionModel().getAnchorSelectionDate(),
                        date);
            }
        }
        else {
            if (toggle) {
                if (getSelectionModel().isSelectedDate(date)) {
                    getSelectionModel().removeSelectionInterval(date, date);
                }
                else {
                    getSelectionModel().addSelectionInterval(date, date);
                }
            }
            else {
                getSelectionModel().setSelectionInterval(date, date);
            }
        }
        getSelectionModel().setValueIsAdjusting(false);
        // In single-selection mode the clicked month also becomes the selected date.
        if (isSingleClickToSelect()) {
            setSelectedDate(date);
        }
    }

    private boolean isSingleClickToSelect() {
        return getSelectionModel().getSelectionMode() == DateSelectionModel.SINGLE_SELECTION;
    }

    /**
     * Checks if we want to use toggle mode when do multiple selection and single selection. <br>
     * If toggle mode is true, when you click a new date, it will add date into selection list even though it is not a multi-selection application. If it is false,
     * users must hold ctrl key or shift key pressed to select multiple dates. When it is true, it is equivalent of holding ctrl key pressed. By default, it is false.
     * 
     * @return true if toggle mode is used.
     */
    public boolean isToggleMode() {
        return _toggleMode;
    }

    /**
     * Sets toggle mode.
     * 
     * @param toggleMode
     */
    public void setToggleMode(boolean toggleMode) {
        _toggleMode = toggleMode;
    }

    private MouseAdapter selectionMouseListener = new MouseAdapter() {
        private Date _anchorDate;

        @Override
        public void mouseDragged(MouseEvent e) {
            if (!isViewOnly() && _anchorDate != null && SwingUtilities.isLeftMouseButton(e)) {
                // Drag events keep going to the button where the press started. The point is
                // converted to the grid's coordinates to find the month under the pointer.
                MouseEvent ev = SwingUtilities.convertMouseEvent(e.getComponent(), e, ((Component) e.getSource()).getParent());
                Component c = ((Component) e.getSource()).getParent().findComponentAt(ev.getX(), ev.getY());
                if (_dayMap.containsKey(c)) {
                    Date selectedDate = _dayMap.get(c);
                    Calendar cal = getDateModel().createCalendarInstance();
                    cal.setTime(selectedDate);
                    if (getDateModel().isValidDate(cal)) {
                        // Adds the range from the anchor to the month under the pointer. Months
                        // dragged over earlier stay selected.
                        getSelectionModel().addSelectionInterval(_anchorDate, selectedDate);
                        updateCalendar();
                    }
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            Component c = (Component) e.getSource();
            if (_dayMap.containsKey(c)) {
                _anchorDate = _dayMap.get(c);
                Calendar cal = getDateModel().createCalendarInstance();
                cal.setTime(_anchorDate);
                // A press on a month the model rejects sets no anchor, so the following drag does
                // nothing.
                if (!getDateModel().isValidDate(cal)) {
                    _anchorDate = null;
                    return;
                }
                // Adjusting stays on until release. Without Ctrl or toggle mode a press starts a
                // fresh selection.
                getSelectionModel().setValueIsAdjusting(true);
                if (!e.isControlDown() && !isToggleMode()) {
                    getSelectionModel().clearSelection();
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Runs for every release, even when the press set no anchor.
            getSelectionModel().setValueIsAdjusting(false);
            _anchorDate = null;
        }
    };

}
