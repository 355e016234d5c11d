/*
 * Sent by ImageSelectorCanvas when the mouse moves onto another thumbnail; the index is -1 when
 * it is over none.
 */
import java.awt.event.ActionEvent;

class MouseOverEvent extends ActionEvent {
  protected int m_index;

  public MouseOverEvent(Object source, int index) {
    super(source, ACTION_PERFORMED, "mouseOver");
    m_index = index;
  }

  public int getIndex() {
    return m_index;
  }
}
