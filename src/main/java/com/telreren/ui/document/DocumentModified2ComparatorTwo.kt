/*
 * Orders FileEntity items ascending by lastModified2, comparing the two values with compareValues.
 */
package com.telreren.ui.document

import app.db.dao.FileEntity
import java.util.Comparator

class DocumentModified2ComparatorTwo : Comparator<FileEntity> {
	override fun compare(a: FileEntity, b: FileEntity): Int {
		val ka = a.lastModified2
		val kb = b.lastModified2
		return compareValues(ka, kb)
	}
}
