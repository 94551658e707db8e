package com.pritatix.serializers;

/**
 * Navigation details of a screen. SearchDelegate keeps a field of this type (always null), so the
 * class only has to exist.
 */
public class FragmentNavigationInfo {
}
