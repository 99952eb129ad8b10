package com.evreto.dream.console.views.analysis.chart;

import com.google.common.collect.Sets;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Set;

/**
 * One mouse listener for several charts: each event on any of them is passed to every listener
 * added here, so the cross hairs of all the charts move together.
 */
public class MouseListenerDelegate implements MouseListener, MouseMotionListener {
	/** Kept in order and once each, however often a chart sets up its cross hair. */
	private Set<MouseListener> mouseListeners = Sets.newLinkedHashSet();
	private Set<MouseMotionListener> motionListeners = Sets.newLinkedHashSet();

	public void addMouseListener(MouseListener listener) {
		mouseListeners.add(listener);
	}

	public void addMouseMotionListener(MouseMotionListener listener) {
		motionListeners.add(listener);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		for (MouseListener l : mouseListeners)
			l.mouseClicked(e);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		for (MouseListener l : mouseListeners)
			l.mousePressed(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		for (MouseListener l : mouseListeners)
			l.mouseReleased(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		for (MouseListener l : mouseListeners)
			l.mouseEntered(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		for (MouseListener l : mouseListeners)
			l.mouseExited(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		for (MouseMotionListener l : motionListeners)
			l.mouseDragged(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		for (MouseMotionListener l : motionListeners)
			l.mouseMoved(e);
	}
}
