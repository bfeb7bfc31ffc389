package com.recognition.bean

/**
 * A card type of the picker: its name and whether it is chosen.
 */
data class CardTypeItem(val name: String, var selected: Boolean)
