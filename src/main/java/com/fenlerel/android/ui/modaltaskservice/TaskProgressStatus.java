package com.fenlerel.android.ui.modaltaskservice;

public class TaskProgressStatus
{
	public String message; // Visualized only when indeterminate = true. Otherwise it is ignored.
	public boolean indeterminate;
	public boolean forceUpdate;
	public String progressText;
	public boolean textualProgress = true; // bytes or just numeric
	public long progress;
	public long maxProgress;
}
