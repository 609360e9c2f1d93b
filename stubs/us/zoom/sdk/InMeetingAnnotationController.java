// Stand-in for Zoom's meeting SDK: the annotation pen over a shared screen (its tool and colour).
package us.zoom.sdk;

public class InMeetingAnnotationController {

    public enum AnnotationToolType {
        ANNO_TOOL_TYPE_PEN,
        ANNO_TOOL_TYPE_HIGHLIGHTER,
        ANNO_TOOL_TYPE_ERASER
    }

    private boolean started;
    private AnnotationToolType toolType = AnnotationToolType.ANNO_TOOL_TYPE_PEN;
    private int toolColor;

    public void startAnnotation() {
        started = true;
    }

    public void setToolType(AnnotationToolType type) {
        toolType = type;
    }

    public void setToolColor(int color) {
        toolColor = color;
    }
}
