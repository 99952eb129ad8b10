/*
 * Shows an undecorated, fixed-size startup window that paints a classpath image centred behind a
 * version label, a progress bar and a subtask label. The constructor registers the instance with
 * the event bus, builds the widgets, then installs the image border, so the resource path must be
 * set before that border is created. Each INITIALIZATION progress event reveals the bar and label,
 * shows the event's task and adds its worked amount to the bar; reset puts the bar back to zero.
 */
package com.evreto.dream.console;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.commons.utils.Utils;
import com.evreto.server.core.events.ProgressEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.Border;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SplashForm extends JFrame {

	/**
	 * Classpath path of the background image, read by the inner border only when the border is
	 * constructed.
	 */
	private String resource = "/icons/splash.png";

	public SplashForm() {
		this("/icons/splash.png");
	}

	public SplashForm(String splashResource) {
		AnnotationProcessor.process(this);
		initComponents();
		// Must be assigned before the border below is created, because that border loads its image
		// from this field in its constructor.
		resource = splashResource;
		// Kept hidden until the first progress event arrives; with a range of 0 to 100, two events
		// worth 30 each leave the bar at 60.
		progressBar.setVisible(false);
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		splashPanel.setBorder(new CentredBackgroundBorder());
		versionLabel.setText(Utils.getRevisionString());
		setPreferredSize(new Dimension(500, 328));
	}

	public void reset() {
		progressBar.setValue(0);
	}

	@EventTopicSubscriber(topic = "INITIALIZATION")
	public void handleProgress(String topic, ProgressEvent event) {
		if (event == null) return;
		subtaskLabel.setVisible(true);
		subtaskLabel.setText(event.getTask());
		progressBar.setVisible(true);
		// Adds to the running total instead of setting it; the bar's model clamps anything above
		// the maximum of 100.
		progressBar.setValue(progressBar.getValue()+event.getWorked());
	}

	/**
	 * Border that paints the loaded image centred in the component and reserves no insets, so the
	 * panel's children are laid out over the picture.
	 */
	public class CentredBackgroundBorder implements Border {

		private BufferedImage image;

		public CentredBackgroundBorder() {
			try {
				image = ImageIO.read(getClass().getResource(resource));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			// Centring offset: for a 500-wide area and a 400-wide image, x0 = x + 50; an image
			// wider than the area gives a negative offset and overhangs both edges equally.
			int x0 = x + (width - image.getWidth()) / 2;
			int y0 = y + (height - image.getHeight()) / 2;
			g.drawImage(image, x0, y0, null);
		}

		@Override
		public Insets getBorderInsets(Component c) {
			return new Insets(0,0,0,0);
		}

		@Override
		public boolean isBorderOpaque() {
			return true;
		}
	}

	private void initComponents() {
		splashPanel = new JPanel();
		versionLabel = new JLabel();
		progressBar = new JProgressBar();
		subtaskLabel = new JLabel();
		CellConstraints cc = new CellConstraints();
		//======== this ========
		setIconImage(new ImageIcon(getClass().getResource("/icons/logo32.png")).getImage());
		setResizable(false);
		setUndecorated(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new FormLayout("default:grow", "fill:default:grow"));
		//======== splashPanel ========
		{
			splashPanel.setForeground(Color.white);
			splashPanel.setLayout(new FormLayout("5dlu, default:grow, 5dlu", "fill:default:grow, $lgap, 6dlu, $lgap, default, 5dlu"));
			//---- versionLabel ----
			versionLabel.setText("       ");
			versionLabel.setForeground(Color.white);
			splashPanel.add(versionLabel, cc.xy(2, 1, CellConstraints.RIGHT, CellConstraints.BOTTOM));
			//---- progressBar ----
			progressBar.setBorder(null);
			splashPanel.add(progressBar, cc.xy(2, 3));
			//---- subtaskLabel ----
			subtaskLabel.setForeground(Color.white);
			subtaskLabel.setText("       ");
			splashPanel.add(subtaskLabel, cc.xy(2, 5));
		}
		contentPane.add(splashPanel, cc.xy(1, 1));
		setSize(500, 328);
		setLocationRelativeTo(getOwner());
	}

	private JPanel splashPanel;
	private JLabel versionLabel;
	private JProgressBar progressBar;
	private JLabel subtaskLabel;
}
