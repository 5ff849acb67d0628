// Stand-in for the FlowCamera capture library (not served): click callback of its buttons.
package com.hbzhou.open.flowcamera.listener;

public interface ClickListener {
    void onClick();
}
