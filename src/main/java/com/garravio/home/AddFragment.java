package com.garravio.home;

import com.priveza.coffeescale.brewingtool.BrewingToolMenuFragment;

/** The home's "Coffee Note" page: the brewing menu. */
public class AddFragment extends BrewingToolMenuFragment {
}
