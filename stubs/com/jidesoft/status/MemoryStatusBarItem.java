// Stand-in for com.jidesoft.status.MemoryStatusBarItem (JIDE's commercial components, which no registry serves).
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JProgressBar;
import javax.swing.Timer;

/** Shows the heap in use out of the heap allocated, refreshed each second; a click runs the garbage collector. */
public class MemoryStatusBarItem extends StatusBarItem {
	private final JProgressBar bar = new JProgressBar();

	public MemoryStatusBarItem() {
		super("Memory");
		bar.setStringPainted(true);
		add(bar, BorderLayout.CENTER);
		bar.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				System.gc();
				update();
			}
		});
		Timer timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				update();
			}
		});
		timer.start();
		update();
	}

	private void update() {
		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory() / (1024 * 1024), used = total - rt.freeMemory() / (1024 * 1024);
		bar.setMaximum((int) total);
		bar.setValue((int) used);
		bar.setString(used + "M of " + total + "M");
	}
}
