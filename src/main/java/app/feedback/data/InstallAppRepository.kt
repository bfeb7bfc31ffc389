package app.feedback.data

/**
 * Install-app repository behind SimpleInstallAppViewModelSup, over the remote source.
 */
class InstallAppRepository(remoteDataSource: app.auth.remote.ApiRepository)
