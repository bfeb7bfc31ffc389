/*
 * Orders FileEntity items ascending by lastModified, comparing the two values with compareValues.
 */
package com.telreren.ui.document

import app.db.dao.FileEntity
import java.util.Comparator

class DocumentModifiedComparator : Comparator<FileEntity> {
	override fun compare(a: FileEntity, b: FileEntity): Int {
		val ka = a.lastModified
		val kb = b.lastModified
		return compareValues(ka, kb)
	}
}
