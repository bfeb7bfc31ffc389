/*
 * Builds the function-card names and publishes them by replacing cardTypeNames.value.
 */
package com.jj.scan.starflash.vm

suspend fun SimpleCameraViewModel.getFuncationData(isagin : Int,contentType :Int){
    val newData = mutableListOf<String>()
    if (isagin==0){//菜单
        newData.add("文档扫描")
        newData.add("")
        newData.add("文字提取")
    }else{//子内容
        // Any nonzero isagin picks a single entry by contentType; a contentType outside 0 to 2
        // publishes an empty list.
        when(contentType){
            0->{//文档扫描
                newData.add("文档扫描")
            }
            1->{
                newData.add("")
            }
            2->{//文字提取
                newData.add("文字提取")
            }
            else->{}
        }
    }
    cardTypeNames.value = newData

}
