/*
 * Makes an image view act as a button. A touch-down event passes the stored action code to the
 * receiver's action method, but only while the button is enabled and a receiver is set. Enabling
 * or disabling switches the alpha between 1 and 0.5; the change is animated when the button is
 * visible and applied at once otherwise.
 */
package de.nornelin.gen;

public class ImageButton extends ImageView {
	protected boolean enabled=true;
	public int action;
	protected ActionReceiver receiver;
	
	public ImageButton(String img, int action, ActionReceiver receiver,double resize) {
		super(img,resize);
		this.action=action;
		this.receiver=receiver;
	}
	public ImageButton(String img, int action, ActionReceiver receiver) {
		// Uses the scale from Factory, which is 1.
		this(img,action,receiver,Factory.getResizeScale());
	}

	

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// fires on touch down
		if (enabled&&event.lastAction==GeneralMotionEvent.ACTION_DOWN&&receiver!=null) {
			receiver.action(action);
		}
	}
	
	public void setEnabled(boolean enabled) {
		// Setting the current state again does nothing, so no duplicate fade is queued.
		if (this.enabled!=enabled) {
			this.enabled=enabled;
			if (isVisible()) {
				// fade to the new alpha value
				NativAnimation an=new NativAnimation(this);
				an.setType(NativAnimation.TYPE_MIXANIM);
				an.setDuration(5);
				an.setAlpha(enabled?1:0.5f);
				addAnimation(an);
			} else
				setAlpha(enabled?1:0.5f);	
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public ActionReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(ActionReceiver receiver) {
		this.receiver = receiver;
	}
}
