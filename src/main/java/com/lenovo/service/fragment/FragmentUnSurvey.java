/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.lenovo.service.fragment;

public class FragmentUnSurvey {
}
