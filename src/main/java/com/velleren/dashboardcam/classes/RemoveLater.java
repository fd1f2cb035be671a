/*
 * Declares an empty public class with no fields or methods.
 */
package com.velleren.dashboardcam.classes;

public class RemoveLater {
}
