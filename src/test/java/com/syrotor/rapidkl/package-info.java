/**
 * The app's tests run under Robolectric with real drawing (one sandbox for all, so the backend
 * stand-in they start is shared), as StartApp does for its screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.syrotor.rapidkl;

import org.robolectric.annotation.GraphicsMode;
