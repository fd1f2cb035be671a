// Stand-in for MPAndroidChart: the chart's description text settings, written from its callers.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase
{
}
