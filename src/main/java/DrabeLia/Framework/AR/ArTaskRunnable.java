package DrabeLia.Framework.AR;

/**
 * A request of the AR library run off the UI thread; its answer is dispatched with its event id.
 */
public class ArTaskRunnable implements Runnable {
    private final KJARCtrlActivity ctrl;
    private final int eventId;
    private final Object data;

    public ArTaskRunnable(KJARCtrlActivity ctrl, int eventId, Object data) {
        this.ctrl = ctrl;
        this.eventId = eventId;
        this.data = data;
    }

    @Override
    public void run() {
        if (eventId == KJConstants.EB_SubjectInfo)
            ctrl.dispatchEvent(eventId, ARManager.RequestSubjectInfo());
        else if (eventId == KJConstants.EB_VideoInfo)
            ctrl.dispatchEvent(eventId, ARManager.RequestVideoInfo((String) data));
    }
}
