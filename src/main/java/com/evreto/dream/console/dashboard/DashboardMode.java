/*
 * The three modes a dashboard context can be in.
 */
package com.evreto.dream.console.dashboard;

public enum DashboardMode
{
	display,
	edit,
	create,
}
