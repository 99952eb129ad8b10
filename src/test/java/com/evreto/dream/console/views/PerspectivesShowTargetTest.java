package com.evreto.dream.console.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.dream.console.ConsoleSession;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.ConsoleViewFactory;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.DeviceObject;
import com.evreto.server.core.DeviceRepository;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeModel;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each mapped perspective's view shown as the workspace shows it, on North Field (1001): it shows
 * the name of an image object of the kind it is about, or, for the views that show no image
 * objects, comes up without an error or an error dialog.
 */
@RunWith(Parameterized.class)
public class PerspectivesShowTargetTest {

	private static final ID NORTH_FIELD = new ID(1001);
	private static final Map<Perspective, Set<ObjectType>> KINDS = new EnumMap<>(Perspective.class);
	/** Uncaught errors, on the event thread too, of the perspective being shown. */
	private static final List<Throwable> errors = new CopyOnWriteArrayList<>();
	private static JFrame host;
	static {
		// No image objects by design: WELCOME, DASHBOARD (no dashboards yet), EVAPORATION (the target's
		// monthly values), PROGLIB (the library in the home directory), EVENTLOG and REPORTS (empty
		// until queried or built), DEALERS, TELNET.
		kinds(ObjectType.DEVICE, Perspective.MYDEVICES, Perspective.MAP, Perspective.ALARMLOG,
				Perspective.ANALYSIS, Perspective.GIS, Perspective.FIELDS);
		kinds(ObjectType.LINE, Perspective.STATUS, Perspective.IO, Perspective.FERTLIMITS, Perspective.CONSTANTS,
				Perspective.SYSTEM, Perspective.LOG);
		kinds(ObjectType.PROGRAM, Perspective.STATUS, Perspective.IRRIGATION, Perspective.LOG);
		kinds(ObjectType.VALVE, Perspective.STATUS, Perspective.IO, Perspective.FERTLIMITS, Perspective.CONSTANTS,
				Perspective.LOG);
		kinds(ObjectType.WATERMETER, Perspective.ACCUMULATIONS, Perspective.IO, Perspective.DATAACQUISITION,
				Perspective.SYSTEM);
		kinds(ObjectType.MAINVALVE, Perspective.IO, Perspective.SYSTEM);
		kinds(ObjectType.PUMP, Perspective.SYSTEM);
		kinds(ObjectType.SENSOR, Perspective.DATAACQUISITION, Perspective.RAINFROST);
		kinds(ObjectType.CONTACT, Perspective.RAINFROST);
		kinds(ObjectType.VALVEGROUP, Perspective.GROUPS);
		kinds(ObjectType.WATERSOURCE, Perspective.WATERSOURCES, Perspective.NAMES);
		kinds(ObjectType.VIRTWATERMETER, Perspective.VIRTUAL_WM);
		kinds(ObjectType.SATELLITE, Perspective.SATELLITES);
		kinds(ObjectType.AOUT, Perspective.ALARMS);
		kinds(ObjectType.CONDITION, Perspective.CONDLIB);
		kinds(ObjectType.FERTSET, Perspective.FERTLIB);
		kinds(ObjectType.FILTERSITE, Perspective.FLUSHING);
		kinds(ObjectType.SENSOR, Perspective.RADIATION);
		kinds(ObjectType.SENSORSITE, Perspective.WEATHER);
	}

	private static void kinds(ObjectType kind, Perspective... perspectives) {
		for (Perspective p : perspectives)
			KINDS.computeIfAbsent(p, k -> EnumSet.noneOf(ObjectType.class)).add(kind);
	}

	private final Perspective perspective;

	public PerspectivesShowTargetTest(Perspective perspective) {
		this.perspective = perspective;
	}

	@Parameters(name = "{0}")
	public static Collection<Perspective> perspectives() {
		return EnumSet.complementOf(EnumSet.of(Perspective.USERS, Perspective.CONSTRUCTION));
	}

	@BeforeClass
	public static void start() throws Exception {
		ConsoleSession.start();
		assertTrue(ConsoleSession.isLoaded());
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		SwingUtilities.invokeAndWait(() -> {
			Context.setCurrentTarget(NORTH_FIELD);
			host = new JFrame();
			host.setSize(1200, 800);
			host.setVisible(true);
		});
	}

	@AfterClass
	public static void stop() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(null);
		ConsoleSession.stop();
	}

	@Test
	public void opensOnTheTargetAndShowsItsObjects() throws Exception {
		DeviceImage image = Context.getBean(DeviceRepository.class).getDevice(NORTH_FIELD).getImage();
		Set<String> names = new LinkedHashSet<>();
		for (ObjectType kind : KINDS.getOrDefault(perspective, EnumSet.noneOf(ObjectType.class))) {
			if (kind == ObjectType.DEVICE)
				names.add(image.getName());
			for (DeviceObject object : image.<DeviceObject>getObjects(kind)) {
				if (object.getName() != null && !object.getName().trim().isEmpty())
					names.add(object.getName());
			}
		}
		ConsoleView[] created = new ConsoleView[1];
		SwingUtilities.invokeAndWait(() -> created[0] = Context.getBean(ConsoleViewFactory.class).getView(perspective));
		ConsoleView view = created[0];
		assertNotNull(view);
		List<String> texts = new ArrayList<>();
		List<String> dialogs = new ArrayList<>();
		errors.clear();
		// Shown the way Workspace.navigate shows it, in a window of its own so that a view which
		// fails to leave does not stay in the workspace for the next perspectives.
		SwingUtilities.invokeAndWait(() -> {
			view.prepareToDisplay();
			Context.getSessionStorage().restore(view);
			host.getContentPane().add(view);
			host.validate();
			BusEvents.pulse(Topics.CHANGE_PERSPECTIVE, perspective);
		});
		long until = System.currentTimeMillis() + 3000;
		do {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				texts.clear();
				dialogs.clear();
				collect(view, texts);
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing()) {
						collect(w, dialogs);
						w.dispose();
					}
				}
			});
			texts.removeIf(t -> t == null);
		} while (dialogs.isEmpty() && errors.isEmpty() && !shows(texts, names) && System.currentTimeMillis() < until);
		SwingUtilities.invokeAndWait(() -> {
			try {
				view.activate(false);
				Context.getSessionStorage().save(view);
			} finally {
				host.getContentPane().removeAll();
				host.repaint();
			}
		});
		assertEquals(perspective + " raised a dialog", new ArrayList<>(), dialogs);
		if (!errors.isEmpty())
			throw new AssertionError(perspective + " failed on the event thread", errors.get(0));
		assertFalse("North Field has no named " + KINDS.get(perspective), KINDS.containsKey(perspective) && names.isEmpty());
		assertTrue(perspective + " shows none of " + names + " in " + texts, shows(texts, names));
	}

	private static boolean shows(List<String> texts, Set<String> names) {
		if (names.isEmpty())
			return true;
		for (String text : texts)
			for (String name : names)
				if (text.contains(name))
					return true;
		return false;
	}

	/** The texts a component tree shows: labels, buttons, text, tables, trees, lists and map nodes. */
	private static void collect(Component c, List<String> texts) {
		if (c instanceof JLabel)
			texts.add(((JLabel) c).getText());
		else if (c instanceof AbstractButton)
			texts.add(((AbstractButton) c).getText());
		else if (c instanceof JTextComponent)
			texts.add(((JTextComponent) c).getText());
		else if (c instanceof JTable) {
			JTable table = (JTable) c;
			for (int row = 0; row < Math.min(table.getRowCount(), 500); row++)
				for (int col = 0; col < table.getColumnCount(); col++) {
					texts.add(String.valueOf(table.getValueAt(row, col)));
					Component cell = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
					if (cell instanceof JLabel)
						texts.add(((JLabel) cell).getText());
				}
		} else if (c instanceof JTree) {
			TreeModel model = ((JTree) c).getModel();
			collect(model, model.getRoot(), texts);
		} else if (c instanceof JList) {
			ListModel<?> model = ((JList<?>) c).getModel();
			for (int i = 0; i < model.getSize(); i++)
				texts.add(String.valueOf(model.getElementAt(i)));
		} else if (c instanceof JComboBox) {
			JComboBox<?> box = (JComboBox<?>) c;
			for (int i = 0; i < box.getItemCount(); i++)
				texts.add(String.valueOf(box.getItemAt(i)));
		} else if (c instanceof PCanvas)
			collect(((PCanvas) c).getLayer(), texts);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, texts);
	}

	private static void collect(TreeModel model, Object node, List<String> texts) {
		if (node == null)
			return;
		texts.add(String.valueOf(node));
		for (int i = 0; i < model.getChildCount(node); i++)
			collect(model, model.getChild(node, i), texts);
	}

	private static void collect(PNode node, List<String> texts) {
		if (node instanceof PText)
			texts.add(((PText) node).getText());
		for (int i = 0; i < node.getChildrenCount(); i++)
			collect(node.getChild(i), texts);
	}
}
