package com.evrerio.wwqqq.kkkssa.caamm

/** The picker's grid adapter, by the name the picker uses. */
typealias LLASSXO = DisplayStyleAdapter
