package com.evreto.dream.imagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.types.SiteType;
import com.evreto.commons.utils.Environment;
import com.evreto.controllers.dream.model.Contact;
import com.evreto.controllers.dream.model.Davis;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.Interface;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.controllers.dream.types.InterfaceType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.controllers.dream.types.WaterMeterType;
import com.evreto.dream.console.Application;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.imagemaker.models.FilterSiteModel;
import com.evreto.dream.imagemaker.models.ImageModel;
import com.evreto.dream.imagemaker.models.LineModel;
import com.evreto.dream.imagemaker.models.WeatherStationModel;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.FieldFactory;
import com.jidesoft.grid.CellSpanTable;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each wizard page's model applied to the image by the editor of the Image Maker's own context
 * (image-maker.xml), then saving and opening the image file.
 */
public class ImageEditorTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private ImageEditor editor;
	private ImageModel model;

	@Before
	public void setUp() throws Exception {
		Environment.load(home.getRoot().getPath());
		// the standalone Image Maker's context, as ImageMaker.getContextResource names it
		Context.initialize((Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> method.getName().equals("getContextResource") ? "com/evreto/dream/console/context/image-maker.xml" : null));
		editor = Context.getImageEditor();
		editor.create(DeviceType.DREAM);
		model = editor.getModel();
	}

	@After
	public void tearDown() throws Exception {
		Context.terminate();
	}

	private DeviceImage applied() throws Exception {
		editor.apply();
		return editor.getDevice().getImage();
	}

	@Test
	public void waterSourcesPageMakesSourcesWithPumpsAndMeters() throws Exception {
		model.addWaterSource(2, true);
		model.addWaterSource(1, false);
		List<WaterSource> sources = Lists.newArrayList(applied().getObjects(WaterSource.class));
		assertEquals(2, sources.size());
		assertEquals(2, sources.get(0).getPumps().size());
		assertEquals(WaterMeterType.SOURCE, sources.get(0).getWaterMeter().getType());
		assertEquals(1, sources.get(1).getPumps().size());
		assertNull(sources.get(1).getWaterMeter());
	}

	@Test
	public void removingAWaterSourceKeepsLinesOnTheirSources() throws Exception {
		model.addWaterSource(1, false);
		model.addWaterSource(1, false);
		model.addLine(1, false, false, false, false, false).setWaterSource(2);	// source B
		model.removeWaterSources(new int[] { 0 });
		// B is now the first source
		assertEquals(1, applied().getObjects(Line.class).iterator().next().getDefaultWaterSource());
	}

	@Test
	public void centralFertilizationAndFiltrationPagesMakeSites() throws Exception {
		model.addFertSite(true, 3, true, false);
		model.addFilterSite(true, 2, true, false);
		DeviceImage image = applied();
		FertSite fert = image.getObjects(FertSite.class).iterator().next();
		assertEquals(3, fert.getFertilizers().size());
		assertEquals(3, fert.getFertMeters().size());
		FilterSite filter = image.getObjects(FilterSite.class).iterator().next();
		assertEquals(2, filter.getFilters().size());
		assertNotNull(filter.getDownstreamValve());
		assertNull(filter.getDpSensor());
	}

	@Test
	public void dsTickedOnTheFiltrationPageIsADownstreamValve() throws Exception {
		FilterSiteModel site = model.addFilterSite(true, 1, false, false);
		model.setDS(site, true);
		assertEquals(ObjectType.DOWNSTREAMVALVE, site.getDs().getType());
	}

	@Test
	public void linesPageMakesLinesWithValvesMainValveAndLocalSites() throws Exception {
		model.addLine(3, true, true, true, true, false);
		model.addLine(2, false, false, false, false, false);
		List<Line> lines = Lists.newArrayList(applied().getObjects(Line.class));
		assertEquals(2, lines.size());
		Line line = lines.get(0);
		assertEquals(3, line.getValves().size());
		assertNotNull(line.getMainValve());
		assertEquals(WaterMeterType.LINE, line.getWaterMeter().getType());
		// the local sites the line asked for are the image's sites, not central ones
		assertFalse(line.getLocalFertSite().isCentral());
		assertFalse(line.getLocalFilterSite().isCentral());
		assertEquals(2, lines.get(1).getValves().size());
		assertNull(lines.get(1).getMainValve());
	}

	@Test
	public void weatherPageMakesDavisStationOnAnAnalogCard() throws Exception {
		model.addWeatherStation(SiteType.DAVIS, "davis", null);
		DeviceImage image = applied();
		assertEquals(1, image.getObjects(Davis.class).size());
		Interface card = image.getObjects(Interface.class).iterator().next();
		assertEquals(InterfaceType.ANALOG, card.getType());
	}

	@Test
	public void newStationSensorShowsItsTypeInTheWiring() throws Exception {
		WeatherStationModel station = new WeatherStationModel(SiteType.DAVIS, "davis");
		station.newSensor(SensorType.HUMIDITY, null);
		assertTrue(station.getWiring().get(0).getDisplay().contains(Context.getLocalizer().denum(SensorType.HUMIDITY)));
	}

	@Test
	public void otherObjectsPageMakesContactsAndFreeWaterMeters() throws Exception {
		model.setNofContacts(2);
		model.setNofFreeWM(1);
		DeviceImage image = applied();
		assertEquals(2, image.getObjects(Contact.class).size());
		assertEquals(1, image.getObjects(ObjectType.WATERMETER).size());
		// the device's total of contacts follows the objects
		int total = Context.getBean(FieldFactory.class).getTotalReferenceField(ObjectType.CONTACT.toIDD());
		assertEquals(2, editor.getDevice().getIntValue(total));
	}

	@Test
	public void amountTypedIntoANumberCellLandsInTheImage() throws Exception {
		CellSpanTable table = new CellSpanTable(new ModelOther());
		int contacts = table.getRowCount() - 1;
		SwingUtilities.invokeAndWait(() -> {
			table.editCellAt(contacts, 1);
			((JTextField) table.getEditorComponent()).setText("3");
			table.getCellEditor().stopCellEditing();
		});
		assertEquals(3, applied().getObjects(Contact.class).size());
	}

	@Test
	public void cardsAndWiringPagesPutValvesOnTheirCardAndOutput() throws Exception {
		model.newCard(InterfaceType.AC);
		model.newCard(InterfaceType.DC).setAddress(5);
		model.addLine(2, false, false, false, false, false);
		ModelIOs outputs = new ModelIOs(false);
		int row = outputs.getRowCount() - 1;	// the line's second valve
		outputs.setValueAt("DC (5)", row, 1);
		outputs.setValueAt(7, row, 3);
		DeviceImage image = applied();
		List<Interface> cards = Lists.newArrayList(image.getObjects(Interface.class));
		assertEquals(InterfaceType.DC, cards.get(1).getType());
		assertEquals(5, cards.get(1).getAddress());
		// a valve names its card by its place among the cards
		Valve valve = image.getObjects(Line.class).iterator().next().getValves().get(1);
		assertEquals(2, valve.getInterfaceNumber());
		assertEquals(7, valve.getIoNumber());
	}

	@Test
	public void finishPageRefusesAnImageWithoutLineOrCard() throws Exception {
		assertFalse(editor.validate());
		model.addLine(1, false, false, false, false, false);
		assertFalse(editor.validate());
		model.newCard(InterfaceType.DC);
		assertTrue(editor.validate());
	}

	@Test
	public void savedImageOpensWithTheSameObjectsAndKeepsAnEdit() throws Exception {
		model.addWaterSource(2, true);
		model.addWaterSource(1, false);
		model.addFertSite(true, 2, false, false);
		model.addLine(3, true, false, false, false, false);
		model.addLine(3, false, false, false, false, false);
		model.newCard(InterfaceType.DC);
		File file = home.newFile("farm.img");
		editor.save(file);
		int objects = editor.getDevice().getImage().getObjects().size();

		editor.create(file);
		assertSame(file, editor.getOriginFile());
		DeviceImage image = editor.getDevice().getImage();
		assertEquals(objects, image.getObjects().size());
		assertEquals(2, image.getObjects(WaterSource.class).size());
		assertEquals(2, editor.getModel().getLines().size());
		assertTrue(editor.validate());

		// a line's valves changed on the lines page, saved into the same file, opened again
		editor.getModel().setNofValves(1, 5);
		editor.save();
		editor.create(file);
		LineModel line = editor.getModel().getLines().get(1);
		assertEquals(5, line.getNofValves());
		assertEquals(5, Lists.newArrayList(editor.getDevice().getImage().getObjects(Line.class)).get(1).getValves().size());
	}
}
