package com.zm.sport_zy.modle

import androidx.lifecycle.ViewModel

/**
 * The model of the review charge-optimization page, shared by the fragments of one activity.
 */
class HwRunViewModel : ViewModel()
