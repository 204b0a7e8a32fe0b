package com.cytatro.android.uscarhire;

import androidx.fragment.app.Fragment;

// An empty screen for TestActivity: nothing in the app says what it should show.
public class TestFragment extends Fragment {}
