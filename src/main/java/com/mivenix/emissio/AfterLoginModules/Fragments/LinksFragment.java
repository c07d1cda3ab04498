/*
 * Declares a fragment with no members; all behaviour comes from Fragment.
 */
package com.mivenix.emissio.AfterLoginModules.Fragments;

import android.support.v4.app.Fragment;

public class LinksFragment extends Fragment {
}
