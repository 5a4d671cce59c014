// Stand-in for MPAndroidChart's Legend: the key below a chart (this stand-in draws none).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
