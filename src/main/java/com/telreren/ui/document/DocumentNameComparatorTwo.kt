/*
 * Orders FileEntity items ascending by the key that AgreementPrefs.toSortKey derives from each
 * name, compared with compareValues.
 */
package com.telreren.ui.document

import app.db.dao.FileEntity
import app.util.common.AgreementPrefs
import java.util.Comparator

class DocumentNameComparatorTwo : Comparator<FileEntity> {
	override fun compare(a: FileEntity, b: FileEntity): Int {
		val ka = AgreementPrefs.toSortKey(a.name)
		val kb = AgreementPrefs.toSortKey(b.name)
		return compareValues(ka, kb)
	}
}
